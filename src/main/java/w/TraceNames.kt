/*
 * Builds trace labels; for example, camera id "0" becomes "Camera 0". Also declares two empty
 * interfaces.
 */
package w

object TraceNames {
    /** The name a camera id goes by in traces. */
    @JvmStatic
    fun forCamera(cameraId: String) = "Camera $cameraId"
}

interface j_2

interface n_2
