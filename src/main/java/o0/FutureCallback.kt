/*
 * Either method may run, and the result passed may be null.
 */
package o0

/** Hears a future's outcome: its result or its failure. */
interface FutureCallback {
    fun onSuccess(result: Any?)

    fun onFailure(throwable: Throwable)
}
