package t7

/** A cold flow: q collects its values into the collector. */
interface g {
    suspend fun q(collector: h_2)
}

/** The collector that a flow emits into. */
interface h_2 {
    suspend fun emit(value: Any?)
}

/** A collector that fails every emit with its error. */
class t0_2(@JvmField val error: Throwable) : h_2 {
    override suspend fun emit(value: Any?) = throw error
}

/** Kind 0 emits while the transform says to go on, then aborts the flow; the other maps each value. */
class s_2 : h_2 {
    private val collector: h_2
    private val whileTrue: s1.n_2?
    private val map: app.g0_2?

    constructor(kind: Int, transform: s1.n_2, collector: h_2) {
        this.collector = collector
        whileTrue = transform
        map = null
    }

    constructor(collector: h_2, transform: app.g0_2) {
        this.collector = collector
        whileTrue = null
        map = transform
    }

    override suspend fun emit(value: Any?) {
        val whileTrue = whileTrue ?: return collector.emit(map!!(value))
        if (!whileTrue(collector, value)) throw u7.a_2(this)
    }
}

object i0_2 {
    /** Runs the completion action; its own failure keeps the flow's failure as suppressed. */
    suspend fun c(collector: h_2, action: s1.o_2, cause: Throwable?) {
        try {
            action.d(collector, cause)
        } catch (e: Throwable) {
            if (cause != null && cause !== e) e.addSuppressed(cause)
            throw e
        }
    }

    /** Collects upstream into collector and gives the upstream's failure; the collector's own passes. */
    suspend fun f(upstream: g, collector: h_2): Throwable? {
        var downstream: Throwable? = null
        try {
            upstream.q(object : h_2 {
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
            if (e !== fromDownstream) e.addSuppressed(fromDownstream)
            throw e
        }
        return null
    }
}
