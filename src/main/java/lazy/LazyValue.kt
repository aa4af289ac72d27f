/*
 * Delegates to Kotlin's lazy, whose synchronized default runs the initializer once across threads.
 */
package lazy

/** A value computed once, on its first read. */
open class LazyValue(initializer: () -> Any?) : Lazy<Any?> by lazy(initializer)

object LazyValues {
    @JvmStatic
    fun of(initializer: () -> Any?) = LazyValue(initializer)
}
