/*
 * Routes one-argument callbacks to one of several small actions chosen by kind, with first and
 * second holding the objects that action needs. Kinds 0 and 1 carry a completion outcome (null for
 * success, a Throwable otherwise) into a CompletableValue or a FutureCompleter. Kind 5 does the
 * same for a whole list, then removes that list from a registry's pending set. Kinds 2, 4 and any
 * unlisted kind detach one object from a tracker or handler, and kind 3 builds a session config
 * for the use case passed in. Only kind 3 returns a value of its own; the others return
 * UnitValue.INSTANCE.
 */
package app;

import camera.CameraUseCase;

import camerainternal.CaptureSession;

import capture.ConfigPair;

import completion.CompletionHandle;
import completion.CompletionTracker;

import coroutines.CompletableValue;
import coroutines.PendingValue;
import coroutines.WorkHandle;

import dispatch.HandlerDispatcher;

import functional.UnaryCallback;

import futures.FutureCompleter;

import runnables.TaskRunnable;

import tracking.DeferredRegistry;
import tracking.DeferredTracker;

import units.UnitValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

public final class CallbackDispatcher implements UnaryCallback {
    /**
     * Selects the branch in apply. Each kind expects first, second and the argument to have the
     * types that branch casts them to, so a mismatch fails with ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackDispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                PendingValue source = (PendingValue) this.first;
                CompletableValue target = (CompletableValue) this.second;
                Throwable error = (Throwable) obj;
                if (error != null) {
                    // A cancellation is forwarded as a cancel rather than as an exceptional
                    // completion, so the target ends up cancelled too; e.g. obj = new
                    // CancellationException() reaches target.cancel.
                    if (error instanceof CancellationException) {
                        target.cancel((CancellationException) error);
                    } else {
                        target.completeExceptionally(error);
                    }
                } else {
                    // A null obj is treated as success, and only then is the value read from
                    // source with getCompleted.
                    target.complete(source.getCompleted());
                }
                break;
            case 1:
                FutureCompleter completer = (FutureCompleter) this.first;
                // The variable is declared as WorkHandle, but the cast is to CompletableValue, so
                // second must be a CompletableValue.
                WorkHandle job = (CompletableValue) this.second;
                Throwable completionError = (Throwable) obj;
                if (completionError != null) {
                    if (completionError instanceof CancellationException) {
                        completer.setCancelled();
                    } else {
                        completer.setException(completionError);
                    }
                } else {
                    completer.set(job.getResult());
                }
                break;
            case 2:
                CompletionTracker tracker = (CompletionTracker) this.first;
                CompletionHandle handle = (CompletionHandle) this.second;
                tracker.handles.remove(handle);
                break;
            case 3:
                HashMap hashMap = (HashMap) this.first;
                CaptureSession session = (CaptureSession) this.second;
                CameraUseCase useCase = (CameraUseCase) obj;
                // A use case absent from the map yields null and takes the failure path instead of
                // producing a session config.
                ConfigPair pair = (ConfigPair) hashMap.get(useCase);
                if (pair != null) {
                    return useCase.createSessionConfig(session, pair.first, pair.second);
                } else {
                    androidx.lifecycle.Failures.throwIllegalArgument("Required value was null.");
                    // Reached only if Failures.throwIllegalArgument returns normally.
                    return null;
                }
            case 4:
                HandlerDispatcher dispatcher = (HandlerDispatcher) this.first;
                TaskRunnable block = (TaskRunnable) this.second;
                dispatcher.handler.removeCallbacks(block);
                break;
            case 5:
                List list = (List) this.first;
                DeferredRegistry registry = (DeferredRegistry) this.second;
                Throwable failure = (Throwable) obj;
                // Every value in the list gets the same outcome: the failure, or
                // UnitValue.INSTANCE on success.
                if (failure != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((CompletableValue) it.next()).completeExceptionally(failure);
                    }
                } else {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((CompletableValue) it.next()).complete(UnitValue.INSTANCE);
                    }
                }
                // The completions above run without holding registry.lock. Only the removal of the
                // whole list from pending happens under it, and the break leaves the synchronized
                // block, which releases the lock.
                synchronized (registry.lock) {
                    registry.pending.removeAll(list);
                    break;
                }
            // Every kind not listed above, including 6 and higher, lands here and removes second
            // from the tracker's pending set under the tracker's lock.
            default:
                DeferredTracker deferredTracker = (DeferredTracker) this.first;
                WorkHandle deferred = (WorkHandle) this.second;
                synchronized (deferredTracker.lock) {
                    deferredTracker.pending.remove(deferred);
                }
                break;
        }
        return UnitValue.INSTANCE;
    }
}
