// Stand-in for ML Kit's barcode scanner client and its zoom suggestion callback.
package com.google.mlkit.vision.barcode

open class BarcodeScanner {
    @JvmField
    var closed = false

    /**
     * Only sets closed; ML Kit's close also releases the scanner's resources.
     */
    fun close() {
        closed = true
    }
}

class ZoomSuggestionOptions {
    fun interface ZoomCallback {
        fun setZoom(zoomRatio: Float): Boolean
    }
}
