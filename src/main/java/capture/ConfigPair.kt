/*
 * Two untyped values held together; either may be null.
 */
package capture

class ConfigPair(@JvmField val first: Any?, @JvmField val second: Any?)
