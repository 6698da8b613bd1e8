// Stand-in for ML Kit's document scanner result, which no registry here serves: the picked image is
// the result's one page.
package com.google.mlkit.vision.documentscanner

import android.content.Intent
import android.net.Uri

class GmsDocumentScanningResult(val pages: List<Page>?) {
    class Page(val imageUri: Uri)

    companion object {
        fun fromActivityResultIntent(data: Intent?): GmsDocumentScanningResult? =
            data?.data?.let { GmsDocumentScanningResult(listOf(Page(it))) }
    }
}
