/*
 * An EditText with nothing added to it.
 */
package h

import android.content.Context
import android.widget.EditText

class EmojiEditText(context: Context) : EditText(context)
