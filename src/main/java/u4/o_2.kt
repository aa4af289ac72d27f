/*
 * Holds two mutable hash maps with untyped keys and values.
 */
package u4

class o_2 {
    @JvmField
    val a = HashMap<Any?, Any?>()

    @JvmField
    val b = HashMap<Any?, Any?>()
}
