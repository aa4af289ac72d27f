// Stand-in for ML Kit's bundled protobuf size helper; hands on to protobuf-java.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled

import com.google.protobuf.CodedOutputStream

object u0_2 {
    /** Bytes of value as an unsigned varint: 1 to 5. */
    @JvmStatic
    fun a(value: Int) = CodedOutputStream.computeUInt32SizeNoTag(value)
}
