/*
 * removeOldest takes the tail, since the newest frames sit at the head, and throws
 * NoSuchElementException when empty.
 */
package buffers

/** Frames kept newest first; the owner, when there is one, closes evicted frames. */
class FrameRingBuffer(@JvmField val owner: Any?) {
    @JvmField
    val lock = Any()

    @JvmField
    val frames = java.util.ArrayDeque<Any?>()

    fun removeOldest(): Any? = frames.removeLast()
}
