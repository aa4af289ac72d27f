/*
 * A direct executor: an exception from a task reaches the caller of execute.
 */
package helpers

import java.util.concurrent.Executor

object ExecutorHelper {
    /** Runs each task at once on the calling thread. */
    @JvmStatic
    fun defaultExecutor() = Executor { it.run() }
}
