/*
 * Ties a plugin to its activity; ResultForwarder instances remove themselves from resultListeners
 * once their result arrives.
 */
package embedding

import android.app.Activity
import binding.ActivityHost
import fileselector.ActivityResultListener

/** A plugin's hold on its activity; the owner calls each of [resultListeners] with every activity result. */
class HostActivityBinding(@JvmField val activity: Activity) : ActivityHost {
    @JvmField
    val resultListeners = ArrayList<ActivityResultListener>()
}
