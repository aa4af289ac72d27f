package t0

import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/** A surface processor: it takes outputs on its executor until it is released (e). */
open class c_2(@JvmField val executor: Executor) {
    @JvmField
    val e = AtomicBoolean()

    @JvmField
    val outputs = ArrayList<m_2>()

    /** Runs the task on the executor, or onFailure once released or refused. */
    fun b(task: Runnable, onFailure: Runnable) {
        try {
            executor.execute { if (e.get()) onFailure.run() else task.run() }
        } catch (ex: RejectedExecutionException) {
            onFailure.run()
        }
    }
}

/** A processor's output surface. */
class m_2 {
    @JvmField
    var closed = false

    fun close() {
        closed = true
    }
}

/** An output's config: f is its target (1 preview, 2 video capture, 4 image capture). */
class k_2(@JvmField val f: Int)

class l_2(node: u0.e_2, output: m_2) : Runnable by b.b_2(28, node, output)
