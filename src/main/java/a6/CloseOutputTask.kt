/*
 * Closes its target, cast as an output, whatever kind holds.
 */
package a6

/** Kind 12 closes the output. */
class CloseOutputTask(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {
    override fun run() = (target as t0.SurfaceOutput).close()
}
