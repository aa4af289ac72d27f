// Stand-ins for CameraX's device quirks that the code looks up.
package androidx.camera.core.internal.compat.quirk

class ImageCaptureFailedForSpecificCombinationQuirk

class PreviewGreenTintQuirk
