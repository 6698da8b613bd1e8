// Stand-in for ML Kit's document scanner client, which no registry here serves: its scan intent is
// the system image picker (gallery import) instead of the camera scanner UI.
package com.google.mlkit.vision.documentscanner

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GmsDocumentScanning {
    fun getClient(options: GmsDocumentScannerOptions) = GmsDocumentScanner(options)
}

class GmsDocumentScanner(val options: GmsDocumentScannerOptions) {
    fun getStartScanIntent(activity: Activity): Task<IntentSender> {
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        return Tasks.forResult(PendingIntent.getActivity(activity, 0, pick, PendingIntent.FLAG_IMMUTABLE).intentSender)
    }
}
