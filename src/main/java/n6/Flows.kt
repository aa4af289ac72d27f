package n6

import t7.h_2

class q_2(@JvmField val W: Any?)

/** Drops values while the predicate holds; from the first that fails it, every value passes. */
class p_2(private val flag: g7.n_2, private val collector: h_2, private val predicate: f7.p_2) : h_2 {
    override suspend fun emit(value: Any?) {
        if (flag.a || !predicate(value)) {
            flag.a = true
            collector.emit(value)
        }
    }
}

/** A flow of the given values. */
open class x_2(private vararg val values: Any?) : t7.g {
    override suspend fun q(collector: h_2) {
        for (value in values) collector.emit(value)
    }
}
