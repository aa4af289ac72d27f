/*
 * get matches subclasses too and returns the first match in list order; device holds no quirks.
 */
package q0

/** The quirks that apply to this device; get finds one by its class, or null. */
class Quirks(private val quirks: List<Any>) {
    fun get(quirkClass: Class<*>) = quirks.firstOrNull { quirkClass.isInstance(it) }

    companion object {
        @JvmField
        val device = Quirks(emptyList())
    }
}
