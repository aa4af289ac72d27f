package b

import plugins.Buildable

/** Kind 16 hands the event to the stream's sink; kind 28 gives the output to the processor. */
class b_2(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            16 -> ((first as Buildable).first as g6.EventSink?)?.success(second)
            else -> (first as t0.c_2).outputs.add(second as t0.m_2)
        }
    }
}
