/*
 * Passes each value through, suspending as long as the wrapped collector does; kind does not
 * change the behavior.
 */
package collectors

import kotlinx.coroutines.flow.FlowCollector

/** Hands each value on to [collector]; [kind] is the role its creator gave it. */
class SuspendContinuation(@JvmField val collector: FlowCollector<Any?>, @JvmField val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = collector.emit(value)
}
