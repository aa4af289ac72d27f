/*
 * Pairs a remote binder with the descriptor of its service interface; getService returns the one
 * proxy made at construction.
 */
package gmsclient

import android.os.IBinder

/** A client bound to a remote Play services service. */
class ServiceClient(remote: IBinder, descriptor: String) {
    private val service = ServiceProxy(remote, descriptor)

    fun getService(): Any = service
}

/** Calls the [remote] binder of the service that [descriptor] names. */
class ServiceProxy(@JvmField val remote: IBinder, @JvmField val descriptor: String)
