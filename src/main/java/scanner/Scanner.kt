/*
 * Declares scanner types: an exception with no message, a session whose camera is null until
 * bound, a controller over that session, and two callback interfaces.
 */
package scanner

import functional.UnaryCallback
import provider.BoundCamera

class CameraNotReadyException : Exception()

class CameraSession {
    @JvmField
    var camera: BoundCamera? = null
}

class ScannerController(@JvmField val session: CameraSession)

fun interface ResultHandler : UnaryCallback

fun interface FrameResultHandler : UnaryCallback
