/*
 * accept does nothing, whatever the result or kind, so the surface stays open.
 */
package listeners

import android.view.Surface
import java.util.function.Consumer

/** The producer keeps its surface, so the request's end leaves it alone. */
class SurfaceResultListener(@JvmField val kind: Int, @JvmField val surface: Surface) : Consumer<Any?> {
    override fun accept(result: Any?) {}
}
