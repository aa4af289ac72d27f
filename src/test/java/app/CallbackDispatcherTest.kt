/*
 * Robolectric tests that fix CallbackDispatcher's behaviour for each kind value. Kinds 0 and 1
 * forward an outcome (success, failure or cancellation) into a completable target. Kind 2 and the
 * fallback remove an item from a tracker. Kind 3 builds a session config from a map lookup, kind 4
 * removes a posted runnable from a handler, and kind 5 completes a batch of waiters. Each test
 * builds the dispatcher from a kind and two arguments, then calls apply with an outcome or key.
 */
package app

import android.os.Handler
import android.os.Looper
import camera.CameraUseCase
import camerainternal.CaptureSession
import camerainternal.UseCaseSessionConfig
import capture.ConfigPair
import completion.CompletionHandle
import completion.CompletionTracker
import coroutines.CompletableValue
import dispatch.HandlerDispatcher
import futures.FutureCompleter
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import runnables.TaskRunnable
import tracking.DeferredRegistry
import tracking.DeferredTracker
import units.UnitValue

@RunWith(RobolectricTestRunner::class)
class CallbackDispatcherTest {
    /**
     * Builds a CompletableValue that is already completed with value, used as the source whose
     * result the dispatcher copies.
     */
    private fun finished(value: Any?) = CompletableValue().apply { complete(value) }

    /**
     * Unwraps the ExecutionException that get throws on a failed future and returns its cause, for
     * identity checks.
     */
    private fun failure(future: java.util.concurrent.Future<*>) =
        assertThrows(ExecutionException::class.java) { future.get() }.cause

    @Test
    fun kind0HandsTheOutcomeToTheCompletableValue() {
        val done = CompletableValue()
        // A null argument means success: the source's 7 reaches done, and apply itself returns
        // UnitValue.
        assertSame(UnitValue, CallbackDispatcher(0, finished(7), done).apply(null))
        assertEquals(7, done.get())
        val failed = CompletableValue()
        val error = IOException()
        // A non-null throwable means failure, and that same IOException instance, not a wrapper,
        // becomes the failure cause.
        CallbackDispatcher(0, finished(7), failed).apply(error)
        assertSame(error, failure(failed))
        val cancelled = CompletableValue()
        // A CancellationException is treated as cancellation rather than as failure, so the target
        // ends up cancelled.
        CallbackDispatcher(0, finished(7), cancelled).apply(CancellationException())
        assertTrue(cancelled.isCancelled)
    }

    @Test
    fun kind1HandsTheOutcomeToTheCompleter() {
        // Kind 1 swaps the argument roles: the completer comes first and the finished source
        // second.
        val done = FutureCompleter()
        CallbackDispatcher(1, done, finished("r")).apply(null)
        assertEquals("r", done.get())
        val failed = FutureCompleter()
        val error = IOException()
        CallbackDispatcher(1, failed, finished("r")).apply(error)
        assertSame(error, failure(failed))
        val cancelled = FutureCompleter()
        CallbackDispatcher(1, cancelled, finished("r")).apply(CancellationException())
        assertTrue(cancelled.isCancelled)
    }

    @Test
    fun kind2DropsTheHandle() {
        val tracker = CompletionTracker()
        val handle = object : CompletionHandle {}
        tracker.handles.add(handle)
        // Applying with null removes exactly this handle from the tracker's handles.
        CallbackDispatcher(2, tracker, handle).apply(null)
        assertTrue(tracker.handles.isEmpty())
    }

    @Test
    fun kind3BuildsTheSessionConfigFromThePairOfTheUseCase() {
        val useCase = CameraUseCase()
        val session = CaptureSession()
        // The map pairs the use case with its config and size, and the session is the dispatcher's
        // second argument.
        val dispatcher = CallbackDispatcher(3, hashMapOf(useCase to ConfigPair("config", "size")), session)
        val config = dispatcher.apply(useCase) as UseCaseSessionConfig
        // The four parts of the built config come from the key, the session and the map entry's
        // two values.
        assertEquals(listOf(useCase, session, "config", "size"), listOf(config.useCase, config.session, config.config, config.size))
        // A use case missing from the map fails with IllegalArgumentException and Kotlin's
        // standard "Required value was null." message.
        val missing = assertThrows(IllegalArgumentException::class.java) { dispatcher.apply(CameraUseCase()) }
        assertEquals("Required value was null.", missing.message)
    }

    @Test
    fun kind4RemovesThePostedBlock() {
        val handler = Handler(Looper.getMainLooper())
        val completer = FutureCompleter()
        // A kind 2 TaskRunnable completes the completer when it runs, so isDone reveals whether
        // the block ever ran.
        val block = TaskRunnable(2, null, completer)
        handler.post(block)
        // Passing the same block through a HandlerDispatcher removes the pending post before the
        // looper gets to it.
        CallbackDispatcher(4, HandlerDispatcher(handler), block).apply(null)
        // Idling the paused main looper runs whatever is still queued; the block was removed, so
        // the completer stays incomplete.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(completer.isDone)
    }

    @Test
    fun kind5CompletesEveryWaiterThenDropsThem() {
        val registry = DeferredRegistry()
        val waiters = listOf(CompletableValue(), CompletableValue())
        // "other" is added to the pending set to show that only the dispatcher's own waiters are
        // removed.
        registry.pending.addAll(waiters + "other")
        CallbackDispatcher(5, waiters, registry).apply(null)
        // On success, each waiter completes with UnitValue.
        assertEquals(listOf(UnitValue, UnitValue), waiters.map { it.get() })
        assertEquals(setOf("other"), registry.pending)
        val failing = listOf(CompletableValue(), CompletableValue())
        val error = IOException()
        // A failure is delivered to every waiter with the same exception instance.
        CallbackDispatcher(5, failing, registry).apply(error)
        assertEquals(listOf(error, error), failing.map { failure(it) })
    }

    @Test
    fun otherKindsDropTheDeferredFromItsTracker() {
        val tracker = DeferredTracker()
        val deferred = CompletableValue()
        tracker.pending.add(deferred)
        // Kind 6 stands in for any kind without its own branch, and it removes the deferred from
        // the tracker's pending set.
        CallbackDispatcher(6, tracker, deferred).apply(null)
        assertTrue(tracker.pending.isEmpty())
    }
}
