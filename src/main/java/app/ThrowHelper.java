/*
 * Static helpers that each build a message and throw one exception type, plus a small
 * kind-switched object that serves as a Mapper and a SurfaceSupplier. The string-building helpers
 * append their arguments in order with StringBuilder, so a null argument shows as the text null.
 * configureSurface makes a SurfaceTexture-backed Surface for a PreviewRequest, and mapToVoid
 * returns a fixed value chosen by kind.
 */
package app;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import camera.PreviewRequest;
import camera.SurfaceSupplier;

import capture.SurfaceCleanup;

import errors.NotImplementedException;

import functions.Mapper;

import helpers.ExecutorHelper;

import media.MediaOptions;

import provider.CameraProviderHolder;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

public final class ThrowHelper implements Mapper,
        SurfaceSupplier {
    /**
     * Read only by mapToVoid: 0 maps to null, and anything else maps to
     * CameraProviderHolder.DEFAULT.
     */
    public final int kind;

    public ThrowHelper(MediaOptions options) {
        // The options are not stored; kind 29 makes mapToVoid return CameraProviderHolder.DEFAULT.
        this.kind = 29;
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwIllegalArgumentWithValue(Object value) {
        // A null value fails with NullPointerException from toString before the
        // IllegalArgumentException is made.
        throw new IllegalArgumentException(value.toString());
    }

    public static void throwIllegalStateWithPrefix(Object value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIndexOutOfBounds(String prefix1, int size, Object obj, int zero, Object endExclusive) {
        // The arguments are joined with no separators; e.g. ("Index ", 7, " not in [", 0, ", 5)")
        // gives "Index 7 not in [0, 5)".
        String message = new StringBuilder(prefix1).append(size).append(obj).append(zero).append(endExclusive).toString();
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwIllegalArgumentWithArgs(String prefix, Object a, Object b) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(a).append(b).toString());
    }

    public static void throwIllegalStateWithArgs3(String s, Object o, Object otherwise, Object obj) {
        // An exclamation mark is always appended; e.g. ("a", 1, "b", 2) gives "a1b2!".
        String message = new StringBuilder(s).append(o).append(otherwise).append(obj).append('!').toString();
        throw new IllegalStateException(message);
    }

    public static void throwNotImplemented() {
        throw new NotImplementedException();
    }

    public static void throwIllegalArgumentAfterPrefix(Object obj, String prefix) {
        // For example, ("x", "bad: ") gives "bad: x".
        String message = new StringBuilder(prefix).append(obj).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIndexOutOfBoundsMessage(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwIllegalStateWithSuffix(String s, Object o, Object obj) {
        // No separator is added between the three pieces.
        throw new IllegalStateException(new StringBuilder(s).append(o).append(obj).toString());
    }

    public static void throwIllegalArgumentWithPrefix(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwNoWhenBranch() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    @Override
    public void configureSurface(PreviewRequest request) {
        SurfaceTexture previewSurfaceTexture = new SurfaceTexture(0);
        Size size = request.size;
        // The default buffer size comes from the request and is set before the Surface is made, so
        // producers that do not pick a size get the requested width and height.
        previewSurfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        // The texture is detached right after sizing, so it is not left attached to the GL context
        // with texture name 0.
        previewSurfaceTexture.detachFromGLContext();
        Surface previewSurface = new Surface(previewSurfaceTexture);
        Executor executor = ExecutorHelper.defaultExecutor();
        SurfaceCleanup cleanup = new SurfaceCleanup(0, previewSurface, previewSurfaceTexture);
        // The cleanup listener receives both the Surface and its SurfaceTexture, keeping them
        // together until the request reports its result.
        request.provideSurface(previewSurface, executor, cleanup);
    }

    @Override
    public Object mapToVoid(Object obj) {
        // Kind 0 maps every input to null; every other kind ignores the input.
        switch (this.kind) {
            case 0:
                return null;
            default:
                return CameraProviderHolder.DEFAULT;
        }
    }

    public ThrowHelper(int kind) {
        this.kind = kind;
    }

}
