/*
 * Frame info carrying its capture result, which may be null.
 */
package capture

import camera.FrameInfo
import camerainternal.CaptureResultInfo

class CaptureFrameInfo(@JvmField val captureResult: CaptureResultInfo?) : FrameInfo
