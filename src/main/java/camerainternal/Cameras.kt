/*
 * State for cameras and their release: the registry keeps cameras by id in insertion order, the
 * ones being released, and the deinit future with its completer, beside a lock object. The other
 * types hold zoom, the 3A states and the image reader contract.
 */
package camerainternal

import camera.CameraFrame
import futures.FutureCompleter
import futuretools.CompletedFuture
import listenable.ObservableFuture

/** The cameras in use, and the deinit under way while they are released. */
class CameraRegistry {
    @JvmField
    val lock = Any()

    @JvmField
    val cameras = LinkedHashMap<String, InternalCamera>()

    @JvmField
    val releasingCameras = HashSet<InternalCamera>()

    @JvmField
    var deinitFuture: ObservableFuture? = null

    @JvmField
    var deinitCompleter: FutureCompleter? = null
}

/** A camera; release finishes when it has let go of the device. */
open class InternalCamera {
    /**
     * Returns one shared, already finished future, so callers that wait on release continue at
     * once.
     */
    open fun release(): ObservableFuture = CompletedFuture.NULL_RESULT
}

interface CameraControls

class CameraControlsImpl : CameraControls {
    /**
     * 1 means no zoom.
     */
    var zoomRatio = 1f
}

enum class FocusState { UNKNOWN, LOCKED_FOCUSED, PASSIVE_FOCUSED }

enum class ExposureState { UNKNOWN, CONVERGED }

enum class WhiteBalanceState { UNKNOWN, CONVERGED }

class CaptureResultInfo(
    val focusState: FocusState,
    val exposureState: ExposureState,
    val whiteBalanceState: WhiteBalanceState
)

/** The source of camera images: acquireLatestImage gives the newest, or null. */
interface FrameReader {
    fun acquireLatestImage(): CameraFrame?
}

fun interface FrameAvailableListener {
    fun onImageAvailable(reader: FrameReader)
}
