/*
 * Holds an Android Handler and declares nothing else.
 */
package dispatch

import android.os.Handler

class HandlerDispatcher(@JvmField val handler: Handler)
