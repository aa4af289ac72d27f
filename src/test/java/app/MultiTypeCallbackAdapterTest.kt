package app

import android.util.Size
import camera.*
import camerainternal.*
import capture.CaptureFrameInfo
import com.google.mlkit.vision.barcode.BarcodeScanner
import coroutines.CompletableValue
import functional.UnaryCallback
import futures.FutureCompleter
import io.flutter.view.TextureRegistry
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import listenable.ObservableFuture
import media.MediaOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import provider.BoundCamera
import scanner.*

@RunWith(RobolectricTestRunner::class)
class MultiTypeCallbackAdapterTest {
    private fun reader(frame: () -> CameraFrame?) = object : FrameReader { override fun acquireLatestImage() = frame() }

    @Test
    fun shutdownReleasesEachCameraOnceAndCompletesOnTheHostExecutor() {
        val releases = ArrayList<ObservableFuture>()
        val registry = CameraRegistry()
        repeat(2) { registry.cameras["$it"] = object : InternalCamera() { override fun release() = ObservableFuture().also { releases += it } } }
        val onHost = ArrayList<Runnable>()
        val host = CameraHost({ onHost += it }, registry, lazy { OrientationWatcher(RuntimeEnvironment.getApplication()) })
        val (done, again) = FutureCompleter() to FutureCompleter()
        assertEquals("CameraX shutdownInternal", MultiTypeCallbackAdapter(2, host).startAsync(done))
        MultiTypeCallbackAdapter(2, host).startAsync(again)
        assertFalse(host.pipeline.running || host.orientationWatcher.isInitialized())
        assertEquals(2, releases.size)
        releases[0].complete(null)
        assertTrue(onHost.isEmpty())
        releases[1].complete(null)
        assertFalse(done.isDone)
        onHost.forEach { it.run() }
        assertTrue(done.isDone && again.isDone)

        val watcher = OrientationWatcher(RuntimeEnvironment.getApplication()).apply { observers[1] = 1; lastRotation = 90 }
        val idle = FutureCompleter()
        MultiTypeCallbackAdapter(2, CameraHost(Executor { it.run() }, CameraRegistry(), lazyOf(watcher))).startAsync(idle)
        assertTrue(idle.isDone && watcher.observers.isEmpty() && watcher.lastRotation == -1)

        val deinit = FutureCompleter()
        assertEquals("CameraRepository-deinit", MultiTypeCallbackAdapter(6, registry).startAsync(deinit))
        assertSame(deinit, registry.deinitCompleter)

        fun job(end: (CompletableValue) -> Unit) = FutureCompleter().also { val j = CompletableValue(); MultiTypeCallbackAdapter(0, j).startAsync(it); end(j) }
        assertNull(job { it.complete(5) }.get())
        val boom = IllegalStateException()
        assertSame(boom, assertThrows(ExecutionException::class.java) { job { it.completeExceptionally(boom) }.get() }.cause)
        assertTrue(job { it.cancel(CancellationException()) }.isCancelled)
    }

    @Test
    fun framesAreCountedKeptWhenSettledAndRouted() {
        val handed = ArrayList<Any?>()
        val counting = FrameCountingReader { handed += it }
        val frameReader = reader { null }
        MultiTypeCallbackAdapter(4, counting).onImageAvailable(frameReader)
        assertEquals(1, counting.pendingCount)

        class Frame(settled: Boolean?) : CameraFrame {
            var closed = false
            val frameInfo = settled?.let { CaptureFrameInfo(CaptureResultInfo(if (it) FocusState.PASSIVE_FOCUSED else FocusState.UNKNOWN, ExposureState.CONVERGED, WhiteBalanceState.CONVERGED)) }
            override fun getInfo() = frameInfo
            override fun close() { closed = true }
        }
        val grabber = FrameGrabber(MediaOptions())
        val frames = listOf(Frame(true), Frame(false), Frame(null), Frame(true), Frame(true), Frame(true))
        val adapter = MultiTypeCallbackAdapter(3, grabber)
        frames.forEach { adapter.onImageAvailable(reader { it }) }
        adapter.onImageAvailable(reader { null })
        adapter.onImageAvailable(reader { throw IllegalStateException() })
        assertEquals(listOf(frames[5], frames[4], frames[3]), grabber.frameBuffer.frames.toList())
        assertEquals(listOf(true, true, true, false, false, false), frames.map { it.closed })

        val event = CameraEvent()
        MultiTypeCallbackAdapter(10, ResultHandler { handed.add("result $it") }).deliverResult(1)
        MultiTypeCallbackAdapter(3, FrameResultHandler { handed.add("frame $it") }).deliverResult(2)
        MultiTypeCallbackAdapter(3, CameraEventListener { handed += it }).forwardEvent(event)
        assertEquals(listOf(frameReader, "result 1", "frame 2", event), handed)
    }

    @Test
    fun scannerCallbacks() {
        val session = CameraSession()
        val controls = CameraControlsImpl()
        val zoom = MultiTypeCallbackAdapter(0, ScannerController(session))
        assertFalse(zoom.setZoom(2f))
        session.camera = BoundCamera(controls)
        assertTrue(zoom.setZoom(2f))
        assertEquals(2f, controls.zoomRatio)

        val errors = ArrayList<Any?>()
        val onError = MultiTypeCallbackAdapter(0, UnaryCallback { errors.add(it) })
        onError.onFailure(Exception("bad"))
        onError.onFailure(Exception())
        assertEquals(listOf("bad", "java.lang.Exception"), errors)

        val scanner = BarcodeScanner()
        MultiTypeCallbackAdapter(0, scanner).onComplete(object : tasks.PendingTask {})
        assertTrue(scanner.closed)

        val sizes = ArrayList<Any>()
        val producer = object : TextureRegistry.SurfaceProducer() {
            override fun setSize(width: Int, height: Int) { sizes += Size(width, height) }
        }
        val request = PreviewRequest(Size(640, 480))
        MultiTypeCallbackAdapter(session, producer).configureSurface(request)
        assertEquals(listOf(Size(640, 480)), sizes)
        assertNotNull(request.surface)
    }
}
