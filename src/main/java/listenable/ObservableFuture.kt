/*
 * Listeners added after completion still run, on the executor; the outcome is not passed, so
 * success and failure look alike.
 */
package listenable

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** A future whose listeners run on the given executor once it is done. */
open class ObservableFuture : CompletableFuture<Any?>() {
    fun addListener(executor: Executor, listener: Runnable) {
        whenCompleteAsync({ _, _ -> listener.run() }, executor)
    }
}
