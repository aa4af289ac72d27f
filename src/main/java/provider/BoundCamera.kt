/*
 * Wraps a camera's controls, which may be null.
 */
package provider

import camerainternal.CameraControls

class BoundCamera(private val controls: CameraControls?) {
    fun getControls() = controls
}
