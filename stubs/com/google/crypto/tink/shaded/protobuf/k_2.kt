// Stand-in for the shaded protobuf size helpers; hands on to protobuf-java.
package com.google.crypto.tink.shaded.protobuf

import com.google.protobuf.CodedOutputStream

object k_2 {
    /** Bytes of value as an unsigned varint: 1 to 5. */
    @JvmStatic
    fun h(value: Int) = CodedOutputStream.computeUInt32SizeNoTag(value)

    /** Bytes of value as a signed int32 varint: a negative value takes 10. */
    @JvmStatic
    fun i(value: Int) = CodedOutputStream.computeInt32SizeNoTag(value)
}
