// Stand-in for the library's shared failure helpers: each call throws.
package androidx.lifecycle

object u_2 {
    @JvmStatic
    fun r(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun o(): Nothing = throw IllegalArgumentException()

    @JvmStatic
    fun d(): Nothing = throw IllegalStateException()
}
