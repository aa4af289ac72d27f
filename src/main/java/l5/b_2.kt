package l5

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow of the messages sent with L: each collector gets them all, in order. */
class b_2 : Flow<Any?> {
    private val messages = ArrayList<Any?>()

    fun L(message: String) {
        synchronized(messages) { messages.add(message) }
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        for (message in synchronized(messages) { messages.toList() }) collector.emit(message)
    }
}
