/*
 * Two callback shapes: one answers a method call through its result object, the other takes a
 * reply.
 */
package channels

import bindings.CallResult
import com.it_nomads.fluttersecurestorage.ciphers.MethodCall

fun interface CallHandler {
    fun onMethodCall(call: MethodCall, result: CallResult)
}

/** Gets the reply to a message sent on a channel. */
fun interface ReplyHandler {
    fun handleKeyEvent(reply: Any?)
}
