package channels

import bindings.CallResult
import com.it_nomads.fluttersecurestorage.ciphers.c_2

fun interface CallHandler {
    fun onMethodCall(call: c_2, result: CallResult)
}

/** Gets the reply to a message sent on a channel. */
fun interface ReplyHandler {
    fun handleKeyEvent(reply: Any?)
}
