package q0

/** The quirks that apply to this device; b finds one by its class, or null. */
class a_2(private val quirks: List<Any>) {
    fun b(quirkClass: Class<*>) = quirks.firstOrNull { quirkClass.isInstance(it) }

    companion object {
        @JvmField
        val a = a_2(emptyList())
    }
}
