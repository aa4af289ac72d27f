/*
 * A subclass of lazy.LazyValue that adds nothing.
 */
package lang

class LazyValue(initializer: () -> Any?) : lazy.LazyValue(initializer)
