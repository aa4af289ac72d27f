/*
 * Robolectric tests for ThrowHelper. Each static throw helper raises its exception type with a
 * message built from its arguments, and the argument order does not always match the order in the
 * message. configureSurface gives a preview request a surface that stays valid until the request
 * closes. mapToVoid's result depends on what the helper was constructed with.
 */
package app

import android.util.Size
import camera.PreviewRequest
import errors.NotImplementedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import provider.CameraProviderHolder

@RunWith(RobolectricTestRunner::class)
class ThrowHelperTest {
    /**
     * Asserts both the exception type and its exact message.
     */
    private fun <T : Throwable> assertMessage(type: Class<T>, message: String?, call: () -> Unit) =
        assertEquals(message, assertThrows(type) { call() }.message)

    @Test
    fun throwHelpersThrowTheirExceptionWithItsMessage() {
        assertThrows(NoSuchElementException::class.java) { ThrowHelper.throwNoSuchElement() }
        assertMessage(IllegalArgumentException::class.java, "7") { ThrowHelper.throwIllegalArgumentWithValue(7) }
        assertMessage(IllegalStateException::class.java, "p:7") { ThrowHelper.throwIllegalStateWithPrefix(7, "p:") }
        assertMessage(IllegalStateException::class.java, "m") { ThrowHelper.throwIllegalState("m") }
        // Pieces join in argument order: "i " + 2 + ", " + 0 + "-3" gives "i 2, 0-3".
        assertMessage(IndexOutOfBoundsException::class.java, "i 2, 0-3") { ThrowHelper.throwIndexOutOfBounds("i ", 2, ", ", 0, "-3") }
        assertMessage(IllegalArgumentException::class.java, "pab") { ThrowHelper.throwIllegalArgumentWithArgs("p", "a", "b") }
        // The "!" at the end is added by the helper itself, not passed in.
        assertMessage(IllegalStateException::class.java, "sabc!") { ThrowHelper.throwIllegalStateWithArgs3("s", "a", "b", "c") }
        assertThrows(NotImplementedException::class.java) { ThrowHelper.throwNotImplemented() }
        // The value comes first and the prefix second, yet the message puts the prefix in front.
        assertMessage(IllegalArgumentException::class.java, "bad: x") { ThrowHelper.throwIllegalArgumentAfterPrefix("x", "bad: ") }
        assertMessage(IndexOutOfBoundsException::class.java, "m") { ThrowHelper.throwIndexOutOfBoundsMessage("m") }
        assertMessage(IllegalStateException::class.java, "sab") { ThrowHelper.throwIllegalStateWithSuffix("s", "a", "b") }
        assertMessage(IllegalArgumentException::class.java, "s:v") { ThrowHelper.throwIllegalArgumentWithPrefix("v", "s:") }
        assertMessage(RuntimeException::class.java, "m") { ThrowHelper.throwRuntime("m") }
        assertThrows(NoWhenBranchMatchedException::class.java) { ThrowHelper.throwNoWhenBranch() }
    }

    @Test
    fun configureSurfaceProvidesASurfaceAndReleasesItWhenTheRequestIsDone() {
        val request = PreviewRequest(Size(640, 480))
        ThrowHelper(0).configureSurface(request)
        val surface = request.surface!!
        // The surface is valid while the request is open, and it is released when the request
        // closes.
        assertTrue(surface.isValid)
        request.close()
        assertFalse(surface.isValid)
    }

    @Test
    fun mapToVoidByKind() {
        // Built with 0, mapToVoid returns null; built with MediaOptions, it returns
        // CameraProviderHolder.DEFAULT.
        assertNull(ThrowHelper(0).mapToVoid("x"))
        assertSame(CameraProviderHolder.DEFAULT, ThrowHelper(media.MediaOptions()).mapToVoid("x"))
    }
}
