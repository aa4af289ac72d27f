/*
 * Supplies a result, typed as non-null.
 */
package inject

fun interface ResultSupplier {
    fun get(): Any
}
