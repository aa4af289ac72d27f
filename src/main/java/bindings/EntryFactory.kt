/*
 * Bundles scope, key and entry into a Triple in that order, with no checks.
 */
package bindings

import camerainternal.ConfigEntry
import camerainternal.ConfigKey
import camerainternal.ConfigScope

object EntryFactory {
    /** One config entry, filed under its scope and key. */
    @JvmStatic
    fun create(scope: ConfigScope, key: ConfigKey, entry: ConfigEntry) = Triple(scope, key, entry)
}
