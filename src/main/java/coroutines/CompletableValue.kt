/*
 * A CompletableFuture seen through result and completion interfaces; getResult and getCompleted
 * return null while unfinished, so a null value and no value yet look alike, and both throw if it
 * failed.
 */
package coroutines

import functional.UnaryCallback
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture

interface PendingValue {
    fun getCompleted(): Any?
}

interface WorkHandle {
    fun getResult(): Any?

    /** The callback gets null on success, or the failure or cancellation that ended the work. */
    fun onCompletion(callback: UnaryCallback)
}

/** A value that is completed once: with a value, a failure or a cancellation. */
open class CompletableValue : CompletableFuture<Any?>(), WorkHandle, PendingValue {
    /**
     * A CancellationException makes isCancelled true; returns false if already finished.
     */
    fun cancel(cause: CancellationException) = completeExceptionally(cause)

    override fun getResult(): Any? = getNow(null)

    override fun getCompleted(): Any? = getNow(null)

    override fun onCompletion(callback: UnaryCallback) {
        whenComplete { _, error -> callback.apply(error) }
    }
}
