package u0

import java.util.concurrent.Executor

/** The dual surface processor; g is its released flag. */
class e_2(executor: Executor) : t0.c_2(executor) {
    @JvmField
    val g = e
}
