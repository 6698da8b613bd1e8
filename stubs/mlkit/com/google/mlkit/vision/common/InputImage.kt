// Stand-in for ML Kit's InputImage: the served library runs only on a device. It keeps the image's
// URI for the tesseract-backed text recognizer.
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri

class InputImage private constructor(val context: Context, val uri: Uri) {
    companion object {
        fun fromFilePath(context: Context, uri: Uri) = InputImage(context.applicationContext, uri)
    }
}
