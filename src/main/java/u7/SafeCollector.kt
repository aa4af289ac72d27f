/*
 * Guards a wrapped collector with a released flag that is checked on every emit. Once release is
 * called, later emits fail instead of reaching the wrapped collector. It also defines the
 * exception a collector throws to stop a flow early.
 */
package u7

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/** Hands values on to the collector until it is released. */
open class SafeCollector(@JvmField val collector: FlowCollector<Any?>, @JvmField val context: CoroutineContext) : FlowCollector<Any?> {
    private var released = false

    override suspend fun emit(value: Any?) {
        // After release, any emit throws IllegalStateException before the wrapped collector is
        // called.
        check(!released) { "Flow collector was released" }
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}

/** Thrown by a collector to end collection early; owner is the collector that threw it. */
class AbortFlowException(@JvmField val owner: Any?) : RuntimeException("Flow was aborted, no more elements needed")
