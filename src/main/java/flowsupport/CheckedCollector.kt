package flowsupport

import kotlin.coroutines.CoroutineContext

/** A collector that fails every emit once released. */
class CheckedCollector(collector: t7.h_2, context: CoroutineContext) : u7.r_2(collector, context) {
    fun release() = l()
}

object NullMarkers {
    /** Stands where null is meant but not allowed. */
    @JvmField
    val NULL = Any()
}
