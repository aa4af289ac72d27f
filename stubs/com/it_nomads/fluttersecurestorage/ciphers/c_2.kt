// Stand-in for Flutter's method call (Y the method, X the arguments), which the library also uses
// as a message builder (M adds a field, B builds), and for the pair class it extends.
package com.it_nomads.fluttersecurestorage.ciphers

import products.BuildResult

open class IntentHolder(@JvmField val payload: Any?, @JvmField val options: Any?)

class c_2(method: String?, arguments: Any?) : IntentHolder(method, arguments) {
    @JvmField
    val Y: Any? = method

    @JvmField
    val X: Any? = arguments

    private val fields = ArrayList<Any?>()

    constructor(kind: Int) : this(null, null)

    /** The named argument of a map argument, or null. */
    fun z(key: String): Any? = (X as Map<*, *>?)?.get(key)

    fun M(field: Any?) {
        fields.add(field)
    }

    fun B() = BuildResult(ArrayList(fields))
}
