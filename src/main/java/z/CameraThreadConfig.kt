/*
 * Starts one HandlerThread named CameraThread on first use. handler() wraps its looper in a new
 * Handler on every call, and the executor posts each task through such a handler.
 */
package z

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executor

/** The camera's thread: a handler on it and an executor on it, both made on first use. */
class CameraThreadConfig {
    private val thread by lazy { HandlerThread("CameraThread").apply { start() } }

    fun handler() = Handler(thread.looper)

    @JvmField
    val executor: Lazy<Executor> = lazy { Executor { handler().post(it) } }
}
