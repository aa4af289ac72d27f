package w1

import android.text.TextPaint
import java.nio.ByteBuffer

/** Checks glyphs with its paint a; b holds each thread's reused builder. */
class d_2 {
    @JvmField
    val a = TextPaint()

    companion object {
        @JvmField
        val b = ThreadLocal<StringBuilder>()
    }
}

/** An emoji's metadata: its table, and c, the glyph check (0 not yet, 1 missing, 2 present). */
class k_2(private val table: MetadataItem) {
    @JvmField
    var c = 0

    fun b() = table
}

/** A flatbuffer table in Z at W; a gives a field's offset in it, or 0 when the field is absent. */
class MetadataItem(@JvmField val Z: ByteBuffer, @JvmField val W: Int) {
    fun a(field: Int): Int {
        val vtable = W - Z.getInt(W)
        return if (field < Z.getShort(vtable)) Z.getShort(vtable + field).toInt() else 0
    }
}

/** The span that stands for one emoji. */
class r_2
