/*
 * A stateless holder with one shared default instance.
 */
package provider

class CameraProviderHolder {
    companion object {
        @JvmField
        val DEFAULT = CameraProviderHolder()
    }
}
