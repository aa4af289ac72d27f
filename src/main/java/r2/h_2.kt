package r2

import android.view.KeyEvent

/** Takes a key event, and tells the callback whether Flutter handled it. */
interface h_2 {
    fun a(event: KeyEvent, callback: i0.e_2)
}

interface b_2
