/*
 * Finishes a result with a value or a failure, returning whether that call took effect.
 */
package callbacks

interface Completer {
    fun set(value: Any?): Boolean

    fun setException(error: Throwable): Boolean
}
