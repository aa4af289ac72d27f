/*
 * Takes a call and answers it through the given result sink.
 */
package plugin

import bridge.MethodResultSink
import com.it_nomads.fluttersecurestorage.ciphers.IntentHolder

/** A plugin's method call handler. */
interface PluginBinding {
    fun onCall(call: IntentHolder, result: MethodResultSink)
}
