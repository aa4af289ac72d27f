/*
 * A single adapter class stands in for many listener and callback interfaces. Kind chooses which
 * role an instance plays, and target holds the object that role works on. Each method casts target
 * to the type it needs, so an instance only works through the methods that match what it was built
 * with; startAsync, deliverResult and onImageAvailable also branch on kind. The roles include
 * answering contact-picker and settings method calls for MainActivity, starting async work such as
 * camera shutdown, handing preview surfaces to a PreviewRequest, buffering settled camera frames,
 * unpacking key-event replies, relaying failures as text and setting zoom on a scanner's camera.
 */
package app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.digibiofi.digibiofi_mobile.MainActivity;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;

import adapters.FunctionAdapter;

import bindings.CallResult;

import bridges.CallbackBridge;

import buffers.FrameRingBuffer;

import camera.CameraEvent;
import camera.CameraEventListener;
import camera.CameraFrame;
import camera.CameraHost;
import camera.FrameCountingReader;
import camera.FrameInfo;
import camera.OrientationWatcher;
import camera.PreviewRequest;
import camera.SurfaceSupplier;

import camerainternal.CameraControls;
import camerainternal.CameraControlsImpl;
import camerainternal.CameraRegistry;
import camerainternal.CaptureResultInfo;
import camerainternal.ExposureState;
import camerainternal.FocusState;
import camerainternal.FrameAvailableListener;
import camerainternal.FrameReader;
import camerainternal.InternalCamera;
import camerainternal.WhiteBalanceState;

import capture.CaptureFrameInfo;

import channels.CallHandler;
import channels.ReplyHandler;

import collections.ListHelper;

import coroutines.WorkHandle;

import dialogs.DialogListener;

import functional.UnaryCallback;

import functions.Mapper;

import futures.FutureCompleter;
import futures.FutureResolver;

import futuretools.AsyncMapper;
import futuretools.CompletedFuture;

import helpers.ExecutorHelper;
import helpers.FutureHelper;
import helpers.LogConfig;
import helpers.MathHelper;
import helpers.Permissions;

import io.flutter.view.TextureRegistry;

import keyevents.KeyEventResponder;

import listenable.ObservableFuture;

import listeners.SurfaceResultListener;

import plugins.Buildable;

import provider.BoundCamera;

import runnables.TaskRunnable;

import scanner.CameraNotReadyException;
import scanner.CameraSession;
import scanner.FrameResultHandler;
import scanner.ResultHandler;
import scanner.ScannerController;

import tasks.CompletionListener;
import tasks.FailureListener;
import tasks.PendingTask;
import tasks.SuccessListener;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiTypeCallbackAdapter implements
        FutureResolver,
        CameraEventListener,
        FrameAvailableListener,
        CallHandler,
        SurfaceSupplier,
        SuccessListener,
        FailureListener,
        CompletionListener,
        ZoomSuggestionOptions.ZoomCallback,
        ReplyHandler,
        AsyncMapper,
        Mapper {
    /**
     * Selects the branch in startAsync, deliverResult and onImageAvailable; the other methods do
     * not read it.
     */
    public final int kind;
    /**
     * The object each method casts and acts on; its expected type depends on which method is
     * called.
     */
    public final Object target;

    public MultiTypeCallbackAdapter(CameraSession session, TextureRegistry.SurfaceProducer producer) {
        // The session argument is not kept. Kind is fixed at 9, and target is the producer that
        // configureSurface casts back.
        this.kind = 9;
        this.target = producer;
    }

    @Override
    public void onMethodCall(com.it_nomads.fluttersecurestorage.ciphers.MethodCall call, CallResult result) {
        MainActivity activity = (MainActivity) this.target;
        String method = (String) call.method;
        if (method.equals("pickContacts")) {
            Buildable contactPicker = activity.contactPicker;
            MainActivity pickerActivity = (MainActivity) contactPicker.first;
            // A non-null second slot means an earlier pick still holds its result, so the new call
            // is refused instead of replacing that result.
            if (contactPicker.second != null) {
                result.error("ALREADY_PICKING", "A contact pick is already in progress.", null);
                return;
            }
            Integer requestedLimit = (Integer) call.argument("selectionLimit");
            // A missing selectionLimit defaults to 25 and is then passed through MathHelper.clamp
            // with 1 and 100. The limit is used only by the system picker branch below.
            int limit = MathHelper.clamp(requestedLimit != null ? requestedLimit.intValue() : 25, 1, 100);
            if (Build.VERSION.SDK_INT >= 37) {
                // The result is stored before the picker starts, so it both marks a pick as in
                // progress and is available when the pick returns.
                contactPicker.second = result;
                Intent picker = new Intent("android.provider.action.PICK_CONTACTS");
                // Asks the system picker for the email and phone data of each chosen contact.
                picker.putStringArrayListExtra("android.provider.extra.PICK_CONTACTS_REQUESTED_DATA_FIELDS", ListHelper.toArrayList(new String[]{"vnd.android.cursor.item/email_v2", "vnd.android.cursor.item/phone_v2"}));
                picker.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                picker.putExtra("android.provider.extra.PICK_CONTACTS_SELECTION_LIMIT", limit);
                contactPicker.startPickActivity(picker);
                return;
            }

            // Without the system contact picker, fall back to ACTION_PICK, which needs
            // READ_CONTACTS; the permission is only asked for once a pick is requested.
            if (Permissions.check(pickerActivity, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                // With READ_CONTACTS already granted, ACTION_PICK on the contacts list is started
                // directly.
                contactPicker.second = result;
                contactPicker.startPickActivity(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI));
                return;
            }

            // The result is stored before the dialog appears, so a second pickContacts call while
            // the dialog is open is answered with ALREADY_PICKING.
            contactPicker.second = result;

            // The dialog cannot be cancelled by the back key or an outside tap, so one of the two
            // listeners ends this step: the one built with 0 for Cancel, or the one built with 1
            // for Continue.
            new AlertDialog.Builder(pickerActivity)
                    .setTitle("Contacts permission")
                    .setMessage("To show the email address and phone number for the contact you pick, ExampleApp needs permission to read contacts on this version of Android. Only the one contact you select is ever read — nothing else in your address book is accessed.")
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogListener(contactPicker, 0))
                            .setPositiveButton("Continue", new DialogListener(contactPicker, 1))
                    .show();
            return;
        }
        if (method.equals("openAppSettings")) {
            Buildable contactPicker = activity.contactPicker;
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            MainActivity pickerActivity = (MainActivity) contactPicker.first;
            // The settings screen is opened for this app's own package through a package URI.
            intent.setData(Uri.fromParts("package", pickerActivity.getPackageName(), null));
            pickerActivity.startActivity(intent);
            // Success is sent as soon as the activity is started, without waiting for the user to
            // return.
            result.success(null);
            return;
        }
        // Any other method name is answered with notImplemented.
        result.notImplemented();
    }

    @Override
    public Object startAsync(FutureCompleter completer) {
        Object obj;
        // Labels are matched by value, so although default is written before case 2, kind 2 still
        // runs the shutdown branch. Every kind except 0 and 2 stores the completer.
        switch (this.kind) {
            case 0:
                ((WorkHandle) this.target).onCompletion(new FunctionAdapter(2, completer));
                obj = "Job.asListenableFuture";
                break;
            default:
                CameraRegistry registry = (CameraRegistry) this.target;
                synchronized (registry.lock) {
                    // Nothing completes the completer here; it is only stored on the registry,
                    // under the registry's lock.
                    registry.deinitCompleter = completer;
                }
                obj = "CameraRepository-deinit";
                break;
            case 2:
                CameraHost host = (CameraHost) this.target;
                host.pipeline.stop();
                // Only a watcher whose lazy value already exists is torn down, and getValue is
                // called only after this check.
                if (host.orientationWatcher.isInitialized()) {
                    OrientationWatcher watcher = (OrientationWatcher) host.orientationWatcher.getValue();
                    synchronized (watcher.lock) {
                        watcher.listener.disable();
                        watcher.observers.clear();
                        // The last rotation goes back to -1 together with disabling the listener
                        // and clearing the observers, all under the watcher's lock.
                        watcher.lastRotation = -1;
                    }
                }
                CameraRegistry cameraRegistry = host.cameraRegistry;
                ObservableFuture release;
                synchronized (cameraRegistry.lock) {
                    boolean empty = cameraRegistry.cameras.isEmpty();
                    release = cameraRegistry.deinitFuture;
                    if (empty) {
                        // With no cameras, a pending deinit future is still reused. Only when none
                        // exists does the shutdown wait on an already completed null result.
                        if (release == null) {
                            release = CompletedFuture.NULL_RESULT;
                        }
                    } else {
                        // Release every camera once and wait for all of them through one shared future.
                        if (release == null) {
                            // Kind 6 falls into startAsync's default branch, which stores the
                            // completer as the registry's deinitCompleter. The future is saved, so
                            // a later shutdown joins it instead of creating another.
                            release = FutureHelper.create(new MultiTypeCallbackAdapter(6, cameraRegistry));
                            cameraRegistry.deinitFuture = release;
                        }
                        // Each camera is added to releasingCameras before its release starts, and
                        // the cameras map is emptied once all releases have been started.
                        cameraRegistry.releasingCameras.addAll(cameraRegistry.cameras.values());
                        for (InternalCamera internalCamera : cameraRegistry.cameras.values()) {
                            ObservableFuture cameraRelease = internalCamera.release();
                            TaskRunnable onReleased = new TaskRunnable(10, cameraRegistry, internalCamera);
                            // Each release future gets a TaskRunnable of kind 10 holding the
                            // registry and that camera, run on the default executor when the
                            // release finishes.
                            cameraRelease.addListener(ExecutorHelper.defaultExecutor(), onReleased);
                        }
                        cameraRegistry.cameras.clear();
                    }
                }
                TaskRunnable onShutdown = new TaskRunnable(2, host, completer);
                // The caller's completer is only passed on here: a TaskRunnable of kind 2 runs on
                // host.executor once the shared release future finishes.
                release.addListener(host.executor, onShutdown);
                obj = "CameraX shutdownInternal";
                break;
        }
        return obj;
    }

    @Override
    public Object mapToVoid(Object obj) {
        // Whatever the function returns is cast to Void, so any non-null result fails with
        // ClassCastException.
        return (Void) ((VoidFunction) this.target).apply(obj);
    }

    @Override
    public ObservableFuture apply(Object obj) {
        return (ObservableFuture) ((FunctionAdapter) this.target).apply(obj);
    }

    @Override
    public void configureSurface(PreviewRequest request) {
        TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer) this.target;
        CallbackBridge callback = new CallbackBridge(17, request);
        // The callback is registered and the size set before getSurface, so the surface is fetched
        // after the producer has the requested width and height.
        producer.setCallback(callback);
        Size size = request.size;
        producer.setSize(size.getWidth(), size.getHeight());
        Surface surface = producer.getSurface();
        Executor executor = ExecutorHelper.defaultExecutor();
        SurfaceResultListener onResult = new SurfaceResultListener(1, surface);
        // The result listener is given the same surface and runs on the default executor.
        request.provideSurface(surface, executor, onResult);
    }

    @Override
    public void deliverResult(Object obj) {
        switch (this.kind) {
            // Kind 10 sends the result to a ResultHandler; every other kind expects a
            // FrameResultHandler.
            case 10:
                ((ResultHandler) this.target).apply(obj);
                break;
            default:
                ((FrameResultHandler) this.target).apply(obj);
                break;
        }
    }

    public MultiTypeCallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onImageAvailable(FrameReader reader) {
        switch (this.kind) {
            case 4:
                FrameCountingReader countingReader = (FrameCountingReader) this.target;
                synchronized (countingReader.lock) {
                    // The count rises under the reader's lock before the frame is handled, while
                    // handleFrame itself runs outside that lock.
                    countingReader.pendingCount++;
                }
                countingReader.handleFrame(reader);
                break;
            default:
                FrameGrabber grabber = (FrameGrabber) this.target;
                try {
                    CameraFrame frame = reader.acquireLatestImage();
                    // A null frame is ignored.
                    if (frame != null) {
                        FrameRingBuffer buffer = grabber.frameBuffer;
                        FrameInfo info = frame.getInfo();
                        // A frame whose info is not a CaptureFrameInfo has no capture result and
                        // counts as unsettled.
                        CaptureResultInfo captureResult = info instanceof CaptureFrameInfo ? ((CaptureFrameInfo) info).captureResult : null;
                        // Only keep frames whose focus, exposure and white balance have settled.
                        boolean unsettled = captureResult == null || !((captureResult.getFocusState() == FocusState.LOCKED_FOCUSED || captureResult.getFocusState() == FocusState.PASSIVE_FOCUSED) && captureResult.getExposureState() == ExposureState.CONVERGED && captureResult.getWhiteBalanceState() == WhiteBalanceState.CONVERGED);
                        Object dropped = null;
                        // Unsettled frames are closed at once and never reach the buffer.
                        if (unsettled) {
                            frame.close();
                        } else {
                            synchronized (buffer.lock) {
                                // The buffer never grows past three frames. When three are stored,
                                // the oldest is taken out before the new one is put at the front,
                                // so the count stays at three.
                                if (buffer.frames.size() >= 3) {
                                    dropped = buffer.removeOldest();
                                }
                                buffer.frames.addFirst(frame);
                            }
                            // The dropped frame is closed after the lock is released, and only
                            // when the buffer has an owner.
                            if (buffer.owner != null && dropped != null) {
                                ((CameraFrame) dropped).close();
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException from acquireLatestImage skips this frame. It is
                    // logged under CXCP only when logging is enabled.
                    if (LogConfig.isLoggingEnabled()) {
                        Log.e("CXCP", "Failed to acquire latest image");
                    }
                }
                break;
        }
    }

    @Override
    public void forwardEvent(CameraEvent event) {
        ((CameraEventListener) this.target).forwardEvent(event);
    }

    @Override
    public void onComplete(PendingTask task) {
        BarcodeScanner scanner = (BarcodeScanner) this.target;
        // The task's result is not read; any completion just closes the scanner.
        scanner.close();
    }

    @Override
    public void onFailure(Exception exc) {
        UnaryCallback errorCallback = (UnaryCallback) this.target;
        String localizedMessage = exc.getLocalizedMessage();
        // A null localized message falls back to toString, so the callback always gets a non-null
        // string.
        errorCallback.apply(localizedMessage == null ? exc.toString() : localizedMessage);
    }

    @Override
    public void handleKeyEvent(Object obj) {
        // Target here is another adapter whose own target is the KeyEventResponder, so two levels
        // are unwrapped.
        MultiTypeCallbackAdapter wrapper = (MultiTypeCallbackAdapter) this.target;
        boolean handled = false;
        // A null reply, a handled value of false, a missing handled key or JSON that cannot be
        // read all report false, since getBoolean throws JSONException when the key is absent.
        if (obj != null) {
            try {
                if (((JSONObject) obj).getBoolean("handled")) {
                    handled = true;
                }
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponder) wrapper.target).onHandled(handled);
    }

    @Override
    public boolean setZoom(float zoomRatio) {
        ScannerController controller = (ScannerController) this.target;
        try {
            CameraSession session = controller.session;
            BoundCamera boundCamera = session.camera;
            // Without a bound camera, the exception is thrown and caught below, so the call
            // returns false.
            if (boundCamera == null) {
                throw new CameraNotReadyException();
            }
            CameraControls controls = boundCamera.getControls();
            // With a bound camera but null controls, no zoom is set, yet true is still returned.
            if (controls != null) {
                ((CameraControlsImpl) controls).setZoomRatio(zoomRatio);
            }
            return true;
        } catch (CameraNotReadyException e) {
            return false;
        }
    }

}
