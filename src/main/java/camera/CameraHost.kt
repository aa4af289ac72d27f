/*
 * Gathers the camera runtime's shared state: the host's executor, registry, pipeline and lazily
 * built watcher, plus a frame reader. Each lock object guards the fields declared beside it, and
 * the writes shown here hold it.
 */
package camera

import android.content.Context
import android.view.OrientationEventListener
import camerainternal.CameraRegistry
import java.util.concurrent.Executor

/** What the camera runs on: its executor, its cameras and its pipeline, and a watcher made on demand. */
class CameraHost(
    @JvmField val executor: Executor,
    @JvmField val cameraRegistry: CameraRegistry,
    @JvmField val orientationWatcher: Lazy<OrientationWatcher>
) {
    @JvmField
    val pipeline = CameraPipeline()
}

class CameraPipeline {
    /**
     * Volatile, so a stop on one thread is seen by threads that read running without a lock.
     */
    @Volatile
    @JvmField
    var running = true

    fun stop() {
        running = false
    }
}

/** Follows the device's rotation for its observers; lastRotation is -1 until one is seen. */
class OrientationWatcher(context: Context) {
    @JvmField
    val lock = Any()

    @JvmField
    val observers = HashMap<Any?, Any?>()

    @JvmField
    var lastRotation = -1

    /**
     * Reports nothing until enable is called on it; constructing it does not start it.
     */
    @JvmField
    val listener = object : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            // Orientation is 0 to 359 degrees, or -1 (ORIENTATION_UNKNOWN) when the device lies
            // flat, so -1 can come back after a real value.
            synchronized(lock) { lastRotation = orientation }
        }
    }
}

class CameraEvent

fun interface CameraEventListener {
    fun forwardEvent(event: CameraEvent)
}

interface FrameInfo

/** A camera image; close gives it back. */
interface CameraFrame {
    fun getInfo(): FrameInfo?

    fun close()
}

/** Counts the frames that arrive and hands each reader on to the listener. */
class FrameCountingReader(@JvmField val listener: camerainternal.FrameAvailableListener) {
    @JvmField
    val lock = Any()

    @JvmField
    var pendingCount = 0

    fun handleFrame(reader: camerainternal.FrameReader) = listener.onImageAvailable(reader)
}
