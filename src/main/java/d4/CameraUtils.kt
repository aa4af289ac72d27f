/*
 * Camera helpers: an unmodifiable snapshot, names for a target mask, and logging through
 * android.util.Log.
 */
package d4

import android.util.Log

object ListUtils {
    /** An unmodifiable copy. */
    @JvmStatic
    fun unmodifiableCopy(items: Collection<*>): List<Any?> = java.util.Collections.unmodifiableList(ArrayList(items))
}

object TargetUtils {
    /** The names of the targets in the mask, joined by "|". */
    @JvmStatic
    fun getHumanReadableName(target: Int) = listOf(4 to "IMAGE_CAPTURE", 1 to "PREVIEW", 2 to "VIDEO_CAPTURE")
        .filter { target and it.first != 0 }.joinToString("|") { it.second }
}

object Logger {
    @JvmStatic
    fun d(tag: String, message: String) = Log.d(tag, message)

    @JvmStatic
    fun w(tag: String, message: String, throwable: Throwable) = Log.w(tag, message, throwable)
}
