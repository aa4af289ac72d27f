/*
 * A one-argument callback taking and returning any value, null included.
 */
package functional

fun interface UnaryCallback {
    fun apply(obj: Any?): Any?
}
