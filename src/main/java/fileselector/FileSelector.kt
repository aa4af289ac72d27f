/*
 * Routes activity results through one-shot forwarders, and describes file selection: the MIME
 * types and extensions asked for, a picked file with its bytes and optional error, and the single
 * error code.
 */
package fileselector

import android.content.Intent
import embedding.HostActivityBinding
import webauth.MultiRoleAdapter

fun interface ActivityResultListener {
    /** Returns whether the result was this listener's. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}

/** Hands the result of [requestCode] on to [listener] and then leaves the host's listeners. */
class ResultForwarder(
    private val host: MultiRoleAdapter,
    private val requestCode: Int,
    private val listener: ActivityResultListener
) : ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false and leave the forwarder registered.
        if (requestCode != this.requestCode) return false
        (host.target as HostActivityBinding).resultListeners.remove(this)
        // The listener's answer becomes this forwarder's answer on whether the result was
        // consumed.
        return listener.onActivityResult(requestCode, resultCode, data)
    }
}

class FileSelectorParams(@JvmField val mimeTypes: List<String>, @JvmField val extensions: List<String>)

/** A picked file: [path] of its copy in the cache, and its content. */
class FileResponse(
    @JvmField val path: String,
    @JvmField val mimeType: String?,
    @JvmField val name: String?,
    @JvmField val size: Int,
    @JvmField val bytes: ByteArray,
    @JvmField val error: FileSelectorError?
)

enum class FileSelectorErrorCode { ILLEGAL_ARGUMENT_EXCEPTION }

class FileSelectorError(@JvmField val code: FileSelectorErrorCode, @JvmField val message: String)

interface FileSelectorHost
