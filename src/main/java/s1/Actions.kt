package s1

import t7.h_2

/** Runs when a flow completes, with its failure or null. */
interface o_2 {
    suspend fun d(collector: h_2, cause: Throwable?)
}

/** Runs before a flow is collected. */
interface m_2 {
    suspend fun e(collector: h_2)
}

/** Emits for a value and tells whether to go on. */
typealias n_2 = suspend (h_2, Any?) -> Boolean
