// Stand-in for Flutter's method result: a (error), b (not implemented) and d (success). The app's
// names for it, CallResult and MethodResultSink, reach the same three calls.
package f6

import bridge.MethodResultSink

interface r_2 : MethodResultSink {
    fun a(code: String, message: String?, details: Any?)

    fun b()

    fun d(value: Any?)

    override fun error(code: String, message: String?, details: Any?) = a(code, message, details)

    override fun success(value: Any?) = d(value)

    override fun notImplemented() = b()
}

/** A result that records each answer it gets, as the Dart side receives it. */
class RecordedResult : r_2 {
    @JvmField
    val calls = ArrayList<List<Any?>>()

    override fun a(code: String, message: String?, details: Any?) {
        calls.add(listOf("error", code, message, details))
    }

    override fun b() {
        calls.add(listOf("notImplemented"))
    }

    override fun d(value: Any?) {
        calls.add(listOf("success", value))
    }
}
