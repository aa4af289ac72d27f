package d4

import android.util.Log

object ac {
    /** An unmodifiable copy. */
    @JvmStatic
    fun c(items: Collection<*>): List<Any?> = java.util.Collections.unmodifiableList(ArrayList(items))
}

object bd {
    /** The names of the targets in the mask, joined by "|". */
    @JvmStatic
    fun a(target: Int) = listOf(4 to "IMAGE_CAPTURE", 1 to "PREVIEW", 2 to "VIDEO_CAPTURE")
        .filter { target and it.first != 0 }.joinToString("|") { it.second }
}

object q0_2 {
    @JvmStatic
    fun a(tag: String, message: String) = Log.d(tag, message)

    @JvmStatic
    fun l(tag: String, message: String, throwable: Throwable) = Log.w(tag, message, throwable)
}
