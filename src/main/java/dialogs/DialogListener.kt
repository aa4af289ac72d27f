/*
 * The listener's kind, not the which argument, decides what the click does.
 */
package dialogs

import android.app.Activity
import android.content.DialogInterface
import plugins.Buildable

/** Kind 0 (Cancel) answers the pending pick with an empty list; kind 1 (Continue) asks for READ_CONTACTS. */
class DialogListener(@JvmField val picker: Buildable, @JvmField val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 1) {
            (picker.first as Activity).requestPermissions(arrayOf("android.permission.READ_CONTACTS"), 8342)
            return
        }
        val result = picker.second as f6.MethodResult?
        picker.second = null
        result?.success(emptyList<Any?>())
    }
}
