// Stand-in for Flutter's method result: error, success and not implemented. The app's names for
// it, CallResult and MethodResultSink, reach the same three calls.
package f6

import bridge.MethodResultSink

interface MethodResult : MethodResultSink

/** A result that records each answer it gets, as the Dart side receives it. */
class RecordedResult : MethodResult {
    @JvmField
    val calls = ArrayList<List<Any?>>()

    override fun error(code: String, message: String?, details: Any?) {
        calls.add(listOf("error", code, message, details))
    }

    override fun notImplemented() {
        calls.add(listOf("notImplemented"))
    }

    override fun success(value: Any?) {
        calls.add(listOf("success", value))
    }
}
