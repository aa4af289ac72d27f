/*
 * Gives the grabber a ring buffer owned by a ThrowHelper built from the options; VoidFunction adds
 * nothing to UnaryCallback.
 */
package app

import buffers.FrameRingBuffer
import functional.UnaryCallback
import media.MediaOptions

/** Keeps the newest settled frames, closing those it evicts. */
class FrameGrabber(options: MediaOptions) {
    @JvmField
    val frameBuffer = FrameRingBuffer(ThrowHelper(options))
}

fun interface VoidFunction : UnaryCallback
