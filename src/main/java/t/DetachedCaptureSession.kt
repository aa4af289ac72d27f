/*
 * Subclasses CameraCaptureSession with no backing camera device. Every method that would reach a
 * device or submit capture work throws UnsupportedOperationException. The query methods answer
 * with fixed values instead: no input surface, and not reprocessable. SessionConfig is a bare
 * holder whose outputs field starts out null.
 */
package t

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.os.Handler
import android.view.Surface
import java.util.concurrent.Executor

/**
 * The capture session handed to the session callbacks. It holds no device of its own, so the
 * calls that need one fail.
 */
class DetachedCaptureSession : CameraCaptureSession() {
    override fun getDevice() = throw UnsupportedOperationException()
    override fun prepare(surface: Surface) = throw UnsupportedOperationException()
    override fun prepare(maxCount: Int, surface: Surface) = throw UnsupportedOperationException()
    override fun tearDown(surface: Surface) = throw UnsupportedOperationException()
    override fun finalizeOutputConfigurations(configs: List<OutputConfiguration>) = throw UnsupportedOperationException()
    override fun capture(request: CaptureRequest, listener: CaptureCallback?, handler: Handler?) = throw UnsupportedOperationException()
    override fun captureBurst(requests: List<CaptureRequest>, listener: CaptureCallback?, handler: Handler?) = throw UnsupportedOperationException()
    override fun setRepeatingRequest(request: CaptureRequest, listener: CaptureCallback?, handler: Handler?) = throw UnsupportedOperationException()
    override fun setRepeatingBurst(requests: List<CaptureRequest>, listener: CaptureCallback?, handler: Handler?) = throw UnsupportedOperationException()
    override fun stopRepeating() = throw UnsupportedOperationException()
    override fun abortCaptures() = throw UnsupportedOperationException()
    /**
     * Returns null rather than throwing, which is what the platform API answers for a session
     * without a reprocessing input.
     */
    override fun getInputSurface(): Surface? = null
    override fun isReprocessable() = false
    /**
     * Left empty, so close is the one lifecycle call that succeeds on this session.
     */
    override fun close() {}
}

/** A session config and its outputs. */
class SessionConfig {
    @JvmField
    var outputs: Any? = null
}
