package j4

import java.util.concurrent.CompletableFuture

interface j_2

fun interface e_2 {
    fun onComplete(task: j_2)
}

/** The source of a task: c fails the task unless it already finished. */
class k_2 {
    @JvmField
    val a = CompletableFuture<Any?>()

    fun c(error: Exception) = a.completeExceptionally(error)
}
