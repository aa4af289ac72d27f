/*
 * Builds the quirk map once, when the object is first loaded, keeping only the quirks whose
 * isEnabled check passes. Each quirk is keyed by its own runtime class, and all() hands back that
 * same map rather than a copy.
 */
package quirks

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk
import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk

/** The camera quirks of this device, by class, found once. */
object CameraQuirks {
    @JvmField
    val cached: Map<Class<*>, Any> = listOfNotNull(
        CloseCameraDeviceOnCameraGraphCloseQuirk().takeIf { CloseCameraDeviceOnCameraGraphCloseQuirk.isEnabled() },
        SmallDisplaySizeQuirk().takeIf { SmallDisplaySizeQuirk.isEnabled() }
    ).associateBy { it.javaClass }

    @JvmStatic
    fun all() = cached
}

class CameraSettings
