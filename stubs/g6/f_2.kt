// Stand-in for Flutter's binary messenger and its channels. Each channel name maps to one handler:
// the app's method call handler (n_2) or stream handler (h_2), or a Dart-side message handler
// that answers what the app sends. Flutter's codecs are left out: values pass as they are.
package g6

import com.it_nomads.fluttersecurestorage.ciphers.c_2

class f_2 {
    @JvmField
    val handlers = HashMap<String, Any>()

    /** A method call from Dart to the app's handler on the channel. */
    fun call(channel: String, method: String, arguments: Any?, result: f6.r_2) =
        (handlers[channel] as n_2).A(c_2(method, arguments), result)

    fun listen(channel: String, sink: g) = (handlers[channel] as h_2).b(sink)

    fun cancel(channel: String) = (handlers[channel] as h_2).onCancel()

    /** A message from the app to Dart; the reply is null when Dart has no handler there. */
    fun send(channel: String, message: Any?, reply: (Any?) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        reply((handlers[channel] as ((Any?) -> Any?)?)?.invoke(message))
    }
}

/** Handles method calls: A answers the call through the result. */
fun interface n_2 {
    fun A(call: c_2, result: f6.r_2)
}

/** The sink of an event stream. */
fun interface g {
    fun success(event: Any?)
}

/** Handles an event stream: b starts it with the sink, onCancel ends it. */
interface h_2 {
    fun b(eventSink: g?)

    fun onCancel()
}

/** An event channel: c sets its stream handler on the messenger. */
class i_2(@JvmField val messenger: f_2, @JvmField val name: String, @JvmField val kind: Int) {
    fun c(handler: h_2) {
        messenger.handlers[name] = handler
    }
}
