package taskapi

import java.util.concurrent.CompletableFuture

/** The task of a remote call, completed when the call is made. */
class TaskSource : CompletableFuture<Any?>()
