package u7

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/** Hands values on to the collector until it is released with l. */
open class r_2(@JvmField val collector: FlowCollector<Any?>, @JvmField val context: CoroutineContext) : FlowCollector<Any?> {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector was released" }
        collector.emit(value)
    }

    fun l() {
        released = true
    }
}

/** Thrown by a collector to end collection early; W is the collector that threw it. */
class a_2(@JvmField val W: Any?) : RuntimeException("Flow was aborted, no more elements needed")
