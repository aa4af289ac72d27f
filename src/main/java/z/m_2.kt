package z

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.Executor

/** The camera's thread: a gives a handler on it, h an executor on it, both made on first use. */
class m_2 {
    private val thread by lazy { HandlerThread("CameraThread").apply { start() } }

    fun a() = Handler(thread.looper)

    @JvmField
    val h: Lazy<Executor> = lazy { Executor { a().post(it) } }
}
