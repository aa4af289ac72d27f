/*
 * Holds a node, drops a leading run of values, and emits fixed values in order.
 */
package n6

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NodeHolder(@JvmField val node: Any?)

/** Drops values while the predicate holds; from the first that fails it, every value passes. */
class DropWhileCollector(private val flag: Ref.BooleanRef, private val collector: FlowCollector<Any?>, private val predicate: suspend (Any?) -> Boolean) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // After the first value passes, the predicate is not called again; for 1, 2, 5, 1 with a
        // predicate of less than 3, only 5 and 1 go through.
        if (flag.element || !predicate(value)) {
            flag.element = true
            collector.emit(value)
        }
    }
}

/** A flow of the given values. */
open class ValuesFlow(private vararg val values: Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        for (value in values) collector.emit(value)
    }
}
