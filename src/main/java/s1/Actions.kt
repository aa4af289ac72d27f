package s1

import kotlinx.coroutines.flow.FlowCollector

/** Runs when a flow completes, with its failure or null. */
interface o_2 {
    suspend fun d(collector: FlowCollector<Any?>, cause: Throwable?)
}

/** Runs before a flow is collected. */
interface m_2 {
    suspend fun e(collector: FlowCollector<Any?>)
}

/** Emits for a value and tells whether to go on. */
typealias n_2 = suspend (FlowCollector<Any?>, Any?) -> Boolean
