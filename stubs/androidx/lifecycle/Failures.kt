// Stand-in for the library's shared failure helpers: each call throws.
package androidx.lifecycle

object Failures {
    @JvmStatic
    fun throwIllegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun throwIllegalArgument(): Nothing = throw IllegalArgumentException()

    @JvmStatic
    fun throwIllegalState(): Nothing = throw IllegalStateException()
}
