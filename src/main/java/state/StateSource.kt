/*
 * Declares two single-method interfaces: one reads a value for a given size, and the other writes
 * a value.
 */
package state

fun interface StateSource {
    fun read(size: Int): Any?
}

fun interface StateSink {
    fun write(value: Any?): Any?
}
