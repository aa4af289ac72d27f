/*
 * Performs one of two handoffs, chosen by kind.
 */
package b

import plugins.Buildable

/** Kind 16 hands the event to the stream's sink; kind 28 gives the output to the processor. */
class HandoffRunnable(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {
    override fun run() {
        // Every kind but 16 adds to the processor's outputs; for 16, a null sink drops the event.
        when (kind) {
            16 -> ((first as Buildable).first as g6.EventSink?)?.success(second)
            else -> (first as t0.SurfaceProcessor).outputs.add(second as t0.SurfaceOutput)
        }
    }
}
