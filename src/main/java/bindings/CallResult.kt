/*
 * Three ways to answer a call: a value, a coded error, or not implemented.
 */
package bindings

/** The answer to one method call from Flutter. */
interface CallResult {
    fun error(code: String, message: String?, details: Any?)

    fun success(value: Any?)

    fun notImplemented()
}
