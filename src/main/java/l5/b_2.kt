package l5

/** A flow of the messages sent with L: each collector gets them all, in order. */
class b_2 : t7.g {
    private val messages = ArrayList<Any?>()

    fun L(message: String) {
        synchronized(messages) { messages.add(message) }
    }

    override suspend fun q(collector: t7.h_2) {
        for (message in synchronized(messages) { messages.toList() }) collector.emit(message)
    }
}
