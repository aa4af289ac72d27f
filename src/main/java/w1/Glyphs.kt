/*
 * Holds emoji glyph support: a checker with a paint and a per-thread builder, metadata that caches
 * a three-state glyph result, and a flatbuffer table reader.
 */
package w1

import android.text.TextPaint
import java.nio.ByteBuffer

/** Checks glyphs with its paint; stringBuilder holds each thread's reused builder. */
class DefaultGlyphChecker {
    @JvmField
    val textPaint = TextPaint()

    companion object {
        @JvmField
        val stringBuilder = ThreadLocal<StringBuilder>()
    }
}

/** An emoji's metadata: its table, and hasGlyph, the glyph check (0 not yet, 1 missing, 2 present). */
class EmojiMetadata(private val table: MetadataItem) {
    @JvmField
    var hasGlyph = 0

    fun metadataItem() = table
}

/** A flatbuffer table in buffer at position; offset gives a field's offset in it, or 0 when the field is absent. */
class MetadataItem(@JvmField val buffer: ByteBuffer, @JvmField val position: Int) {
    fun offset(field: Int): Int {
        // A flatbuffer table begins with a signed offset back to its vtable, so subtracting that
        // offset from position gives the vtable's start.
        val vtable = position - buffer.getInt(position)
        // The vtable's first short is its size in bytes, so a field offset at or past that size
        // reads as absent and returns 0.
        return if (field < buffer.getShort(vtable)) buffer.getShort(vtable + field).toInt() else 0
    }
}

/** The span that stands for one emoji. */
class EmojiSpan
