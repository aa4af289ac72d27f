package i0

import keyevents.KeyEventResponder

/** The answer for one key event: a is set once it came, b holds whether it was handled. */
class e_2 : KeyEventResponder {
    @JvmField
    var a = false

    @JvmField
    var b: Any? = null

    fun c(handled: Boolean) {
        a = true
        b = handled
    }

    override fun onHandled(handled: Boolean) = c(handled)
}
