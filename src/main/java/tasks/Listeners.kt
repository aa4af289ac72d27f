/*
 * Declares callback interfaces for a task's result, failure and completion, plus an empty task
 * marker.
 */
package tasks

interface PendingTask

fun interface SuccessListener {
    fun deliverResult(obj: Any?)
}

fun interface FailureListener {
    fun onFailure(exc: Exception)
}

fun interface CompletionListener {
    fun onComplete(task: PendingTask)
}
