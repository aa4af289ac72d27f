package y1

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** The editable factory that all emoji edit texts share: b, made once under a; c the watcher class. */
class a_2 : Editable.Factory() {
    companion object {
        @JvmField
        val a = Any()

        @JvmField
        var b: a_2? = null

        @JvmField
        var c: Class<*>? = null
    }
}

/** Watches the edit text's changes for emoji processing. */
class e_2(@JvmField val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
