/*
 * Looks up the platform CameraManager system service from the stored context on every call to get,
 * without caching it.
 */
package q6

import android.content.Context
import android.hardware.camera2.CameraManager

/** Gives the system's camera manager. */
class CameraManagerProvider(private val context: Context) {
    fun get() = context.getSystemService(CameraManager::class.java)
}
