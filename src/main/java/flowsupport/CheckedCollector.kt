/*
 * Holds the null marker and a collector built on u7.SafeCollector.
 */
package flowsupport

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/** A collector that fails every emit once released. */
class CheckedCollector(collector: FlowCollector<Any?>, context: CoroutineContext) : u7.SafeCollector(collector, context)

object NullMarkers {
    /** Stands where null is meant but not allowed. */
    @JvmField
    val NULL = Any()
}
