/*
 * The chooser's result comes back to the activity's onActivityResult, matched by SHARE_REQUEST,
 * which answers the waiting share call.
 */
package e4

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import dev.fluttercommunity.plus.share.SharePlusPendingIntent

/** Shares for the activity through the system chooser; node holds the node a processor feeds. */
class Share(@JvmField val activity: Activity?) {
    @JvmField
    var node: Any? = null

    /** Starts the chooser for the text and subject; the receiver learns what was chosen. */
    fun share(arguments: Map<*, *>) {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, arguments["text"] as String?)
            .putExtra(Intent.EXTRA_SUBJECT, arguments["subject"] as String?)
        val chosen = PendingIntent.getBroadcast(
            activity, 0, Intent(activity, SharePlusPendingIntent::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        activity!!.startActivityForResult(Intent.createChooser(share, null, chosen.intentSender), SHARE_REQUEST)
    }

    companion object {
        const val SHARE_REQUEST = 22643
    }
}
