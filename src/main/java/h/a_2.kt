package h

import android.content.Context
import android.widget.EditText

class a_2(context: Context) : EditText(context)
