// Stand-in for two CameraX device quirks; isEnabled tells whether this device has the quirk.
package androidx.camera.camera2.compat.quirk

import android.os.Build

/** The camera device must close with its camera graph (Android 12L and older). */
class CloseCameraDeviceOnCameraGraphCloseQuirk {
    companion object {
        @JvmStatic
        fun isEnabled() = Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
    }
}

/** The device reports a display smaller than it has. */
class SmallDisplaySizeQuirk {
    companion object {
        @JvmStatic
        fun isEnabled() = Build.MODEL.uppercase() in setOf("REDMI NOTE 8", "REDMI NOTE 7", "SM-A207M")
    }
}
