// Stand-in for Flutter's texture registry: a surface producer backed by a SurfaceTexture.
package io.flutter.view

import android.graphics.SurfaceTexture
import android.view.Surface

interface TextureRegistry {
    open class SurfaceProducer {
        @JvmField
        val texture = SurfaceTexture(0).apply { detachFromGLContext() }

        @JvmField
        var callback: Callback? = null

        fun setCallback(callback: Callback) {
            this.callback = callback
        }

        open fun setSize(width: Int, height: Int) = texture.setDefaultBufferSize(width, height)

        fun getSurface() = Surface(texture)

        interface Callback
    }
}
