/*
 * Provides flow collector helpers: one collector that always fails, and one that either maps each
 * value downstream or forwards values until a predicate says stop. FlowErrors runs completion
 * actions and collects upstream. When two failures meet, the secondary one is kept as a suppressed
 * exception on the one that propagates.
 */
package t7

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A collector that fails every emit with its error. */
class ThrowingCollector(@JvmField val error: Throwable) : FlowCollector<Any?> {
    /**
     * Every emit throws the same stored error instance.
     */
    override suspend fun emit(value: Any?) = throw error
}

/** Kind 0 emits while the transform says to go on, then aborts the flow; the other maps each value. */
class TransformingCollector : FlowCollector<Any?> {
    private val collector: FlowCollector<Any?>
    private val whileTrue: (suspend FlowCollector<Any?>.(Any?) -> Boolean)?
    private val map: (suspend (Any?) -> Any?)?

    constructor(kind: Int, transform: suspend FlowCollector<Any?>.(Any?) -> Boolean, collector: FlowCollector<Any?>) {
        this.collector = collector
        whileTrue = transform
        map = null
    }

    constructor(collector: FlowCollector<Any?>, transform: suspend (Any?) -> Any?) {
        this.collector = collector
        whileTrue = null
        map = transform
    }

    override suspend fun emit(value: Any?) {
        // The constructors set exactly one of whileTrue and map, so a null whileTrue means map is
        // present; the mapped result is emitted to the wrapped collector.
        val whileTrue = whileTrue ?: return collector.emit(map!!(value))
        // The predicate receives the wrapped collector and does its own emitting; when it returns
        // false, AbortFlowException is thrown with this collector as its owner.
        if (!whileTrue(collector, value)) throw u7.AbortFlowException(this)
    }
}

object FlowErrors {
    /** Runs the completion action; its own failure keeps the flow's failure as suppressed. */
    suspend fun invokeSafely(collector: FlowCollector<Any?>, action: suspend FlowCollector<Any?>.(Throwable?) -> Unit, cause: Throwable?) {
        try {
            action(collector, cause)
        } catch (e: Throwable) {
            // The cause is attached only when it is present and distinct from e, because a
            // throwable cannot suppress itself (addSuppressed throws IllegalArgumentException).
            if (cause != null && cause !== e) e.addSuppressed(cause)
            throw e
        }
    }

    /** Collects upstream into collector and gives the upstream's failure; the collector's own passes. */
    suspend fun catchImpl(upstream: Flow<Any?>, collector: FlowCollector<Any?>): Throwable? {
        // Records any failure raised by the downstream collector, so the outer catch can tell it
        // apart from an upstream failure.
        var downstream: Throwable? = null
        try {
            upstream.collect(object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {
                    try {
                        collector.emit(value)
                    } catch (e: Throwable) {
                        downstream = e
                        throw e
                    }
                }
            })
        } catch (e: Throwable) {
            // When the collector failed too, the upstream's failure goes on with the collector's suppressed.
            val fromDownstream = downstream ?: return e
            // Example: the collector throws D and the upstream then throws its own U; U is
            // rethrown with D suppressed. If only D happened, e is D itself and it is rethrown
            // unchanged.
            if (e !== fromDownstream) e.addSuppressed(fromDownstream)
            throw e
        }
        // When upstream completes normally, null is returned, meaning there is no failure to
        // report.
        return null
    }
}
