/*
 * Takes whether one key event was handled.
 */
package keyevents

fun interface KeyEventResponder {
    fun onHandled(handled: Boolean)
}
