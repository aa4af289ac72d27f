package w

object o_2 {
    /** The name a camera id goes by in traces. */
    @JvmStatic
    fun b(cameraId: String) = "Camera $cameraId"
}

interface j_2

interface n_2
