/*
 * Each create passes this one intent object along with a newly made basic ActivityOptions bundle.
 */
package bridge

import android.app.ActivityOptions
import android.content.Intent
import com.it_nomads.fluttersecurestorage.ciphers.IntentHolder

/** Builds a custom tab: the browser's VIEW intent and the options bundle that starts it. */
class TabIntentBuilder {
    @JvmField
    val intent = Intent(Intent.ACTION_VIEW)

    fun create() = IntentHolder(intent, ActivityOptions.makeBasic().toBundle())
}
