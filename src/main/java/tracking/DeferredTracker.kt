/*
 * Pairs a lock object with a pending set, and adds an empty subclass.
 */
package tracking

/** Deferred values still pending, guarded by lock. */
open class DeferredTracker {
    @JvmField
    val lock = Any()

    @JvmField
    val pending = HashSet<Any?>()
}

class DeferredRegistry : DeferredTracker()
