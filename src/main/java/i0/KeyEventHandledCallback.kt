/*
 * MainActivity reads handled right after handleEvent returns; null there means no answer yet and
 * counts as not handled.
 */
package i0

import keyevents.KeyEventResponder

/** The answer for one key event: answered is set once it came, handled holds whether it was handled. */
class KeyEventHandledCallback : KeyEventResponder {
    @JvmField
    var answered = false

    @JvmField
    var handled: Any? = null

    fun onKeyEventHandled(handled: Boolean) {
        answered = true
        this.handled = handled
    }

    override fun onHandled(handled: Boolean) = onKeyEventHandled(handled)
}
