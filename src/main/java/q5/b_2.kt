package q5

import java.util.concurrent.atomic.AtomicBoolean

/** The share in flight: X is true while none waits, W is the result that waits for it. */
class b_2 {
    @JvmField
    val X = AtomicBoolean(true)

    @JvmField
    var W: f6.MethodResult? = null
}
