package q7

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

object a0_2 {
    @JvmStatic
    fun g(context: CoroutineContext) = context.ensureActive()
}
