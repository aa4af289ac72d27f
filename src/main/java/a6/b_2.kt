package a6

/** Kind 12 closes the output. */
class b_2(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {
    override fun run() = (target as t0.m_2).close()
}
