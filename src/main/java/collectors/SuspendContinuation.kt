package collectors

/** Hands each value on to [collector]; [kind] is the role its creator gave it. */
class SuspendContinuation(@JvmField val collector: t7.h_2, @JvmField val kind: Int) : t7.h_2 {
    override suspend fun emit(value: Any?) = collector.emit(value)
}
