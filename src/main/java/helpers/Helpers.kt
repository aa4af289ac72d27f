/*
 * Small helpers: a future made before its resolver starts, so even work that finishes at once
 * completes it; a logging check for tag CXCP; an int clamp; and a permission check.
 */
package helpers

import android.content.Context
import android.util.Log
import futures.FutureCompleter
import futures.FutureResolver
import listenable.ObservableFuture

object FutureHelper {
    /** A future that the resolver completes through its completer. */
    @JvmStatic
    fun create(resolver: FutureResolver): ObservableFuture = FutureCompleter().also { resolver.startAsync(it) }
}

object LogConfig {
    @JvmStatic
    fun isLoggingEnabled() = Log.isLoggable("CXCP", Log.ERROR)
}

object MathHelper {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int) = value.coerceIn(min, max)
}

object Permissions {
    @JvmStatic
    fun check(context: Context, permission: String) = context.checkSelfPermission(permission)
}
