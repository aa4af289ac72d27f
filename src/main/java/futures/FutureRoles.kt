/*
 * Completer slots for chained and combined futures, outcome and mapping interfaces, and wrap,
 * which builds a finished result.
 */
package futures

import callbacks.Completer
import pending.PendingResult

/** A chain of futures, completed through its [completer]. */
class ChainedFuture {
    @JvmField
    var completer: Completer? = null
}

/** The future of a list of futures, completed through its [resultCompleter]. */
class CombinedFuture {
    @JvmField
    var resultCompleter: Completer? = null
}

/** Hears how a future ended. */
interface FutureSink {
    fun onSuccess(value: Any?)

    fun onFailure(error: Throwable)
}

/** Turns an input into a future result. */
interface ListenableSource {
    fun apply(input: Any?): PendingResult
}

object FutureUtils {
    /** A result finished with [value]. */
    @JvmStatic
    fun wrap(value: Any?) = PendingResult().apply { complete(value) }
}
