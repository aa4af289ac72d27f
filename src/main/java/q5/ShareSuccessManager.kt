/*
 * MainActivity's onActivityResult clears pendingResult and sets isReady back to true when a share
 * returns.
 */
package q5

import java.util.concurrent.atomic.AtomicBoolean

/** The share in flight: isReady is true while none waits, pendingResult is the result that waits for it. */
class ShareSuccessManager {
    @JvmField
    val isReady = AtomicBoolean(true)

    @JvmField
    var pendingResult: f6.MethodResult? = null
}
