/*
 * Declares a key handler that answers through a callback rather than a return value, plus an empty
 * interface with no members.
 */
package r2

import android.view.KeyEvent

/** Takes a key event, and tells the callback whether Flutter handled it. */
interface KeyResponder {
    fun handleEvent(event: KeyEvent, callback: i0.KeyEventHandledCallback)
}

interface b_2
