/*
 * Messages are kept for good, under a lock on the list.
 */
package l5

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow of the messages sent: each collector gets them all, in order. */
class MessageFlow : Flow<Any?> {
    private val messages = ArrayList<Any?>()

    fun send(message: String) {
        synchronized(messages) { messages.add(message) }
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Emits from a snapshot taken under the lock, so messages sent during collection are
        // missed and emit never runs while locked.
        for (message in synchronized(messages) { messages.toList() }) collector.emit(message)
    }
}
