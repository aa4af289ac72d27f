package app.plugins

/** Dispatches its values, in order, to each collector. */
class PluginDispatcher(private vararg val values: Any?) {
    suspend fun collect(collector: t7.h_2) {
        for (value in values) collector.emit(value)
    }
}
