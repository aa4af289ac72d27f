/*
 * Collects small helpers: a warning logger over android Log, a state check that throws
 * IllegalStateException with the given message, and a resolver that copies a content URI into the
 * cache.
 */
package webauth

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.util.UUID

object CameraLogger {
    @JvmStatic
    fun warn(tag: String, message: String, error: Throwable) {
        Log.w(tag, message, error)
    }
}

object Preconditions {
    @JvmStatic
    fun checkState(message: String, condition: Boolean) = check(condition) { message }
}

object FileUriResolver {
    /** Copies the file behind [uri] into a new folder of the app's cache and returns the copy's path. */
    @JvmStatic
    fun resolvePath(context: Context, uri: Uri): String {
        // A fresh random folder per call keeps two URIs with the same last segment from
        // overwriting each other; a URI with no segment is saved as "file".
        val file = File(File(context.cacheDir, UUID.randomUUID().toString()).apply { mkdirs() }, uri.lastPathSegment ?: "file")
        // use closes both streams even if the copy fails; a null stream from the resolver throws
        // NullPointerException here.
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }
}
