/*
 * A holder that hands out a handle on its pending result.
 */
package camera

/** A handle on a result that is yet to come. */
interface ResultHandle

interface ResultHolder {
    fun handle(): ResultHandle
}
