package flowsupport

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/** A collector that fails every emit once released. */
class CheckedCollector(collector: FlowCollector<Any?>, context: CoroutineContext) : u7.r_2(collector, context) {
    fun release() = l()
}

object NullMarkers {
    /** Stands where null is meant but not allowed. */
    @JvmField
    val NULL = Any()
}
