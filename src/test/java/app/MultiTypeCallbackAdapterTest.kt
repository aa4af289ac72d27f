/*
 * Robolectric tests for MultiTypeCallbackAdapter, whose behaviour depends on its kind and the
 * target it wraps. The cases are shutting down a camera host and its registry, finishing a job
 * into a completer, counting and buffering frames, and forwarding results and events. The
 * scanner's zoom, error, close and surface callbacks are covered too. The shutdown test completes
 * release futures and runs the captured host tasks by hand, to check the order in which completion
 * happens.
 */
package app

import android.util.Size
import camera.*
import camerainternal.*
import com.google.mlkit.vision.barcode.BarcodeScanner
import coroutines.CompletableValue
import futures.FutureCompleter
import java.util.concurrent.*
import listenable.ObservableFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import scanner.*

@RunWith(RobolectricTestRunner::class)
class MultiTypeCallbackAdapterTest {
    // A frame reader that returns the given frame, or throws IllegalStateException when there is
    // none, so tests can drive the no-frame path.
    private fun reader(frame: CameraFrame?) = object : FrameReader {
        override fun acquireLatestImage() = frame ?: throw IllegalStateException()
    }

    @Test
    fun shutdown() {
        val releases = ArrayList<ObservableFuture>()
        val registry = CameraRegistry()
        // Two cameras whose release returns a future that the test completes by hand, recorded in
        // call order.
        repeat(2) { registry.cameras["$it"] = object : InternalCamera() { override fun release() = ObservableFuture().also { releases += it } } }
        val onHost = ArrayList<Runnable>()
        // The host executor only records runnables, so nothing handed to it runs until the test
        // runs onHost.
        val host = CameraHost({ onHost += it }, registry, lazy { OrientationWatcher(getApplication()) })
        val (done, again) = FutureCompleter() to FutureCompleter()
        // Kind 2 starts the host shutdown and returns its trace label.
        assertEquals("CameraX shutdownInternal", MultiTypeCallbackAdapter(2, host).startAsync(done))
        // A second shutdown while the first is pending joins it: again completes alongside done,
        // and release is not called again.
        MultiTypeCallbackAdapter(2, host).startAsync(again)
        // Shutdown stops the pipeline and never creates the lazy orientation watcher.
        assertFalse(host.pipeline.running || host.orientationWatcher.isInitialized())
        releases[0].complete(null)
        // With one camera still releasing, nothing has been handed to the host executor yet.
        assertTrue(onHost.isEmpty())
        releases[1].complete(null)
        // Both releases are done, but done still waits for the host executor to run the queued
        // completion.
        assertFalse(done.isDone)
        onHost.forEach { it.run() }
        assertTrue(done.isDone && again.isDone && releases.size == 2)

        // A watcher that already exists, with one observer and rotation 90, so the test can see
        // shutdown reset it.
        val watcher = OrientationWatcher(getApplication()).apply { observers[1] = 1; lastRotation = 90 }
        // This host runs tasks inline, so shutdown finishes at once.
        MultiTypeCallbackAdapter(2, CameraHost({ it.run() }, CameraRegistry(), lazyOf(watcher))).startAsync(done)
        // Shutdown clears the observers and sets the rotation to -1.
        assertTrue(watcher.observers.isEmpty() && watcher.lastRotation == -1)

        // Kind 6 on a registry starts its deinit, stores the completer as deinitCompleter and
        // returns its label.
        assertEquals("CameraRepository-deinit", MultiTypeCallbackAdapter(6, registry).startAsync(done))
        assertSame(done, registry.deinitCompleter)

        // Runs kind 0 on a fresh CompletableValue, lets end settle that value, and returns the
        // completer that receives the outcome.
        fun job(end: (CompletableValue) -> Unit) = FutureCompleter().also { val j = CompletableValue(); MultiTypeCallbackAdapter(0, j).startAsync(it); end(j) }
        // A successful job completes the completer with null, whatever value the job had (5 here).
        assertNull(job { it.complete(5) }.get())
        val boom = IllegalStateException()
        // Failure keeps the original exception as the cause, and cancellation cancels the
        // completer.
        assertSame(boom, assertThrows(ExecutionException::class.java) { job { it.completeExceptionally(boom) }.get() }.cause)
        assertTrue(job { it.cancel(CancellationException()) }.isCancelled)
    }

    @Test
    fun frames() {
        val handed = ArrayList<Any?>()
        // Collects every value handed on, shared by the result and event checks further down.
        val counting = FrameCountingReader { handed += it }
        val none = reader(null)
        // Even when no frame can be acquired, kind 4 counts one pending image and hands the reader
        // on.
        MultiTypeCallbackAdapter(4, counting).onImageAvailable(none)
        assertEquals(1, counting.pendingCount)

        // A fake frame: true gives passive focus with converged exposure and white balance, false
        // gives unknown focus, and null gives no capture info. Closing is recorded.
        class Frame(settled: Boolean?) : CameraFrame {
            var closed = false
            val frameInfo = settled?.let {
                capture.CaptureFrameInfo(CaptureResultInfo(if (it) FocusState.PASSIVE_FOCUSED else FocusState.UNKNOWN, ExposureState.CONVERGED, WhiteBalanceState.CONVERGED))
            }
            override fun getInfo() = frameInfo
            override fun close() { closed = true }
        }
        val grabber = FrameGrabber(media.MediaOptions())
        // Frames 0, 3, 4 and 5 are settled, frame 1 is unsettled, and frame 2 has no info.
        val frames = listOf(Frame(true), Frame(false), Frame(null), Frame(true), Frame(true), Frame(true))
        val adapter = MultiTypeCallbackAdapter(3, grabber)
        frames.forEach { adapter.onImageAvailable(reader(it)) }
        // Kind 3 tolerates a reader that has no frame.
        adapter.onImageAvailable(none)
        // Frames 1 and 2 are closed at once, frame 0 is closed once newer settled frames displace
        // it, and the three kept frames stay open, newest first.
        assertEquals(listOf(frames[5], frames[4], frames[3]), grabber.frameBuffer.frames.toList())
        assertEquals(listOf(true, true, true, false, false, false), frames.map { it.closed })

        val event = CameraEvent()
        // Results and events reach the wrapped handler or listener unchanged, in call order.
        MultiTypeCallbackAdapter(10, ResultHandler { handed.add("result $it") }).deliverResult(1)
        MultiTypeCallbackAdapter(3, FrameResultHandler { handed.add("frame $it") }).deliverResult(2)
        MultiTypeCallbackAdapter(3, CameraEventListener { handed += it }).forwardEvent(event)
        assertEquals(listOf(none, "result 1", "frame 2", event), handed)
    }

    @Test
    fun scannerCallbacks() {
        val session = CameraSession()
        val controls = CameraControlsImpl()
        val zoom = MultiTypeCallbackAdapter(0, ScannerController(session))
        // With no camera bound, setZoom returns false and changes nothing.
        assertFalse(zoom.setZoom(2f))
        session.camera = provider.BoundCamera(controls)
        // Once a camera is bound, the ratio reaches its controls and setZoom returns true.
        assertTrue(zoom.setZoom(2f) && controls.zoomRatio == 2f)

        val got = ArrayList<Any?>()
        val onError = MultiTypeCallbackAdapter(0, functional.UnaryCallback { got.add(it) })
        // onFailure passes the exception's message, or its toString when there is no message.
        onError.onFailure(Exception("bad"))
        onError.onFailure(Exception())
        assertEquals(listOf("bad", "java.lang.Exception"), got)

        val scanner = BarcodeScanner()
        // Task completion closes the wrapped barcode scanner.
        MultiTypeCallbackAdapter(0, scanner).onComplete(object : tasks.PendingTask {})
        assertTrue(scanner.closed)

        val producer = object : io.flutter.view.TextureRegistry.SurfaceProducer() {
            override fun setSize(width: Int, height: Int) { got += Size(width, height) }
        }
        val request = PreviewRequest(Size(640, 480))
        // This adapter is built from the session and a producer; configuring the request sizes the
        // producer to 640x480 and gives the request a surface.
        MultiTypeCallbackAdapter(session, producer).configureSurface(request)
        assertTrue(got.last() == Size(640, 480) && request.surface != null)
    }
}
