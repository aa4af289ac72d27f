/*
 * Whatever the result or kind, each call releases the surface first and then its texture.
 */
package capture

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.function.Consumer

/** Kind 0 releases the surface and its texture once the request is done with them. */
class SurfaceCleanup(
    @JvmField val kind: Int,
    @JvmField val surface: Surface,
    @JvmField val texture: SurfaceTexture
) : Consumer<Any?> {
    override fun accept(result: Any?) {
        surface.release()
        texture.release()
    }
}
