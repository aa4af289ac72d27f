/*
 * A preview request gets its surface, executor and listener together from provideSurface; each
 * later close tells that listener, on that executor.
 */
package camera

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor
import java.util.function.Consumer

/**
 * A request for a preview surface of the given size. The supplier provides the surface, and the
 * listener hears, on its executor, when the request is done with it.
 */
class PreviewRequest(@JvmField val size: Size) {
    @JvmField
    var surface: Surface? = null
    private var executor: Executor? = null
    private var listener: Consumer<Any?>? = null

    fun provideSurface(surface: Surface, executor: Executor, listener: Consumer<Any?>) {
        this.surface = surface
        this.executor = executor
        this.listener = listener
    }

    /** The surface is no longer used: the listener gets this request. */
    fun close() {
        // Nothing happens if no surface was ever provided; executor is set together with listener,
        // so it is non-null past this point.
        val listener = listener ?: return
        executor!!.execute { listener.accept(this) }
    }
}

fun interface SurfaceSupplier {
    fun configureSurface(request: PreviewRequest)
}
