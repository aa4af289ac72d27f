/*
 * The task is a CompletableFuture; trySetException returns false when it had already finished,
 * which leaves the first outcome in place.
 */
package j4

import java.util.concurrent.CompletableFuture

interface Task

fun interface OnCompleteListener {
    fun onComplete(task: Task)
}

/** The source of a task: trySetException fails the task unless it already finished. */
class TaskCompletionSource {
    @JvmField
    val task = CompletableFuture<Any?>()

    fun trySetException(error: Exception) = task.completeExceptionally(error)
}
