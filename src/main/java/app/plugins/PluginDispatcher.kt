package app.plugins

/** Dispatches its values, in order, to each collector: the flow of the given values under another name. */
class PluginDispatcher(vararg values: Any?) : n6.ValuesFlow(*values)
