/*
 * A one-argument function whose mapToVoid returns any value, null included.
 */
package functions

fun interface Mapper {
    fun mapToVoid(obj: Any?): Any?
}
