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
