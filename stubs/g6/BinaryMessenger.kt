// Stand-in for Flutter's binary messenger and its channels. Each channel name maps to one handler:
// the app's method call handler or stream handler, or a Dart-side message handler that answers
// what the app sends. Flutter's codecs are left out: values pass as they are.
package g6

import com.it_nomads.fluttersecurestorage.ciphers.MethodCall

class BinaryMessenger {
    @JvmField
    val handlers = HashMap<String, Any>()

    /** A method call from Dart to the app's handler on the channel. */
    fun call(channel: String, method: String, arguments: Any?, result: f6.MethodResult) =
        (handlers[channel] as MethodCallHandler).onMethodCall(MethodCall(method, arguments), result)

    fun listen(channel: String, sink: EventSink) = (handlers[channel] as StreamHandler).onListen(sink)

    fun cancel(channel: String) = (handlers[channel] as StreamHandler).onCancel()

    /** A message from the app to Dart; the reply is null when Dart has no handler there. */
    fun send(channel: String, message: Any?, reply: (Any?) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        reply((handlers[channel] as ((Any?) -> Any?)?)?.invoke(message))
    }
}

/** Handles method calls: onMethodCall answers the call through the result. */
fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: f6.MethodResult)
}

/** The sink of an event stream. */
fun interface EventSink {
    /**
     * Only success here; Flutter's EventSink also has error and endOfStream.
     */
    fun success(event: Any?)
}

/** Handles an event stream: onListen starts it with the sink, onCancel ends it. */
interface StreamHandler {
    fun onListen(eventSink: EventSink?)

    fun onCancel()
}

/** An event channel: setStreamHandler sets its stream handler on the messenger. */
class EventChannel(@JvmField val messenger: BinaryMessenger, @JvmField val name: String, @JvmField val kind: Int) {
    /**
     * Flutter's setStreamHandler also takes null to remove the handler; here a handler must be
     * given.
     */
    fun setStreamHandler(handler: StreamHandler) {
        messenger.handlers[name] = handler
    }
}
