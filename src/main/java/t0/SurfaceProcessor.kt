/*
 * Runs work on the processor's executor and checks the released flag inside each task, not when
 * the task is queued. Outputs are kept in a plain list, and closing one only sets its flag.
 * AddOutputTask delegates its run to a handoff runnable that is built from the node and the
 * output.
 */
package t0

import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/** A surface processor: it takes outputs on its executor until it is released. */
open class SurfaceProcessor(@JvmField val executor: Executor) {
    @JvmField
    val released = AtomicBoolean()

    @JvmField
    val outputs = ArrayList<SurfaceOutput>()

    /** Runs the task on the executor, or onFailure once released or refused. */
    fun executeSafely(task: Runnable, onFailure: Runnable) {
        try {
            // The released check happens when the task runs, so a release that lands between
            // queueing and running still routes the work to onFailure.
            executor.execute { if (released.get()) onFailure.run() else task.run() }
        } catch (ex: RejectedExecutionException) {
            // An executor that refuses the task gets the same onFailure path as a released
            // processor, so the caller always hears back exactly once.
            onFailure.run()
        }
    }
}

/** A processor's output surface. */
class SurfaceOutput {
    @JvmField
    var closed = false

    fun close() {
        closed = true
    }
}

/** An output's config: targets is its target (1 preview, 2 video capture, 4 image capture). */
class OutConfig(@JvmField val targets: Int)

class AddOutputTask(node: u0.DualSurfaceProcessor, output: SurfaceOutput) : Runnable by b.HandoffRunnable(28, node, output)
