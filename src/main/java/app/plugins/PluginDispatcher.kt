package app.plugins

/** Dispatches its values, in order, to each collector. */
class PluginDispatcher(vararg values: Any?) : n6.ValuesFlow(*values)
