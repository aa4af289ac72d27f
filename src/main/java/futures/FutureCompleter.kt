/*
 * One object serves as the future that waiters hold and the completer that producers call;
 * FutureResolver starts work handed such a completer.
 */
package futures

import callbacks.Completer
import listenable.ObservableFuture

/** A future and its completer in one: whoever holds it may complete it once. */
class FutureCompleter : ObservableFuture(), Completer {
    override fun set(value: Any?) = complete(value)

    override fun setException(error: Throwable) = completeExceptionally(error)

    /**
     * The first completion wins; later set, setException or cancel calls return false.
     */
    fun setCancelled() = cancel(false)
}

/** Starts the work that completes the completer, and returns a name for it. */
interface FutureResolver {
    fun startAsync(completer: FutureCompleter): Any?
}
