/*
 * Maps a job's outcome onto the completer; apply ignores kind.
 */
package adapters

import functional.UnaryCallback
import futures.FutureCompleter
import java.util.concurrent.CancellationException

/** Kind 2 completes the completer from a job's outcome: null for success, else its failure. */
class FunctionAdapter(@JvmField val kind: Int, @JvmField val target: Any?) : UnaryCallback {
    override fun apply(obj: Any?): Any? {
        val completer = target as FutureCompleter
        // Cancellation is tested before the general case, so a cancelled job cancels the completer
        // instead of failing it.
        when (obj) {
            null -> completer.set(null)
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(obj as Throwable)
        }
        return units.UnitValue
    }
}
