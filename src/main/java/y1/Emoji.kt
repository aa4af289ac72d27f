/*
 * Provides emoji editing support. A shared Editable.Factory keeps its single instance and the
 * watcher class in companion fields, next to a lock object. A text watcher is bound to one edit
 * text, and all of its callbacks are empty.
 */
package y1

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** The editable factory that all emoji edit texts share: instance, made once under instanceLock; watcherClass the watcher class. */
class EmojiEditableFactory : Editable.Factory() {
    companion object {
        @JvmField
        val instanceLock = Any()

        @JvmField
        var instance: EmojiEditableFactory? = null

        @JvmField
        var watcherClass: Class<*>? = null
    }
}

/** Watches the edit text's changes for emoji processing. */
class EmojiTextWatcher(@JvmField val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
