package u7

import kotlin.coroutines.CoroutineContext

/** Hands values on to the collector until it is released with l. */
open class r_2(@JvmField val collector: t7.h_2, @JvmField val context: CoroutineContext) : t7.h_2 {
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
