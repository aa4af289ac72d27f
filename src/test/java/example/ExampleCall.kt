/*
 * Splits the call property into channel, method and optional arguments, turns a JSON object into a
 * map, sends it to a freshly set up MainActivity and idles the main looper so that replies posted
 * there are printed too.
 */
package example

import android.os.Looper
import com.digibiofi.digibiofi_mobile.MainActivity
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches MainActivity under Robolectric, sends it the method call given as
 * -Dcall="CHANNEL METHOD [JSON-ARGUMENTS]" through the messenger, as Flutter's Dart side would,
 * and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleCall {
    @Test
    fun call() {
        // The two added spaces make split always return three parts, and limit 3 keeps the spaces
        // inside the JSON: "contacts openAppSettings" gives "contacts", "openAppSettings" and " ".
        val (channel, method, json) = (System.getProperty("call", "contacts openAppSettings") + "  ").split(" ", limit = 3)
        // Blank text gives null arguments, and only the top level of the object becomes a map, so
        // nested values stay JSONObject or JSONArray.
        val arguments = json.trim().takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
            ?.let { o -> o.keys().asSequence().associateWith { o.get(it) } }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val result = f6.RecordedResult()
        activity.messenger.call(channel, method, arguments, result)
        shadowOf(Looper.getMainLooper()).idle()
        // "no answer yet" means the reply is still waiting on a later event, such as an activity
        // result.
        println(if (result.calls.isEmpty()) "no answer yet" else result.calls.joinToString("\n"))
    }
}
