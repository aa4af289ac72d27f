/*
 * Copies the array, in order, into a new mutable ArrayList.
 */
package collections

object ListHelper {
    @JvmStatic
    fun toArrayList(items: Array<String>) = arrayListOf(*items)
}
