// Stand-in for Flutter's method call (its method and arguments), which the library also uses as a
// message builder (addField, build), and for the pair class it extends.
package com.it_nomads.fluttersecurestorage.ciphers

import products.BuildResult

open class IntentHolder(@JvmField val payload: Any?, @JvmField val options: Any?)

class MethodCall(method: String?, arguments: Any?) : IntentHolder(method, arguments) {
    @JvmField
    val method: Any? = method

    @JvmField
    val arguments: Any? = arguments

    private val fields = ArrayList<Any?>()

    constructor(kind: Int) : this(null, null)

    /** The named argument of a map argument, or null. */
    fun argument(key: String): Any? = (arguments as Map<*, *>?)?.get(key)

    fun addField(field: Any?) {
        fields.add(field)
    }

    fun build() = BuildResult(ArrayList(fields))
}
