// Stand-in for ML Kit's document scanner options (com.google.mlkit:play-services-mlkit-document-scanner),
// which no registry here serves. Holds the options the app sets; the stand-in scanner ignores them.
package com.google.mlkit.vision.documentscanner

class GmsDocumentScannerOptions private constructor(
    val scannerMode: Int,
    val resultFormats: IntArray,
    val isGalleryImportAllowed: Boolean
) {
    class Builder {
        private var scannerMode = SCANNER_MODE_FULL
        private var resultFormats = intArrayOf(RESULT_FORMAT_JPEG)
        private var galleryImportAllowed = false

        fun setScannerMode(mode: Int) = apply { scannerMode = mode }
        fun setResultFormats(vararg formats: Int) = apply { resultFormats = formats }
        fun setGalleryImportAllowed(allowed: Boolean) = apply { galleryImportAllowed = allowed }
        fun build() = GmsDocumentScannerOptions(scannerMode, resultFormats, galleryImportAllowed)
    }

    companion object {
        const val SCANNER_MODE_FULL = 1
        const val RESULT_FORMAT_JPEG = 101
    }
}
