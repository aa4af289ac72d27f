/*
 * An atomic reference that never stores null: create stores NullMarkers.NULL in its place, and
 * current turns it back into null. ChannelProvider and CoroutineScopeHolder pair a flow with its
 * collector.
 */
package flow

import flowsupport.NullMarkers
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

/** A node swapped by compare-and-set; null is stored as [NullMarkers.NULL]. */
interface AtomicNodeRef {
    fun current(): Any?

    fun updateState(expected: Any, update: Any): Boolean
}

class DispatchedValue private constructor(initial: Any) : AtomicReference<Any>(initial), AtomicNodeRef {
    override fun current(): Any? = get().takeIf { it !== NullMarkers.NULL }

    /**
     * compareAndSet compares by identity; to leave a null state, pass NullMarkers.NULL itself as
     * expected, since that marker is what is stored.
     */
    override fun updateState(expected: Any, update: Any) = compareAndSet(expected, update)

    companion object {
        @JvmStatic
        fun create(initial: Any?) = DispatchedValue(initial ?: NullMarkers.NULL)
    }
}

/** A flow: collect emits its values into the collector. */
interface ChannelProvider {
    suspend fun collect(collector: CoroutineScopeHolder)
}

interface CoroutineScopeHolder : FlowCollector<Any?>
