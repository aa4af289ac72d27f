/*
 * A Runnable that picks its action from kind and casts first and second to whatever that action
 * needs. Kinds other than 2 and 10 do nothing when run.
 */
package runnables

import camera.CameraHost
import camerainternal.CameraRegistry
import camerainternal.InternalCamera
import futures.FutureCompleter

/**
 * Kind 2 finishes a camera shutdown. Kind 10 marks a camera released, and finishes the registry's
 * deinit once no camera is left releasing.
 */
class TaskRunnable(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (second as FutureCompleter).set(null)
            10 -> {
                val registry = first as CameraRegistry
                // Holding the registry's lock makes the removal and the empty check one step, so
                // two cameras finishing at once cannot both see a non-empty set.
                synchronized(registry.lock) {
                    registry.releasingCameras.remove(second as InternalCamera)
                    if (registry.releasingCameras.isEmpty()) {
                        // Clearing the completer and future after completing them means a later
                        // pass that finds the set empty completes nothing a second time.
                        registry.deinitCompleter?.set(null)
                        registry.deinitCompleter = null
                        registry.deinitFuture = null
                    }
                }
            }
        }
    }
}
