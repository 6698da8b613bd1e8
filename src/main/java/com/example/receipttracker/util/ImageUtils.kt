/*
 * Turns an image behind a content Uri into an upright JPEG in the app cache whose long edge is at
 * most maxLongEdgePx. compress opens the Uri three times: to read only the dimensions, to decode
 * at a power-of-two sample size, and to read the EXIF orientation. It then rotates, scales exactly
 * with scaleToMaxLong and writes the file, recycling each bitmap once a new one replaces it.
 */
package com.example.receipttracker.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

object ImageUtils {
    fun compress(
        ctx: Context,
        sourceUri: Uri,
        maxLongEdgePx: Int = 1600,
        quality: Int = 80
    ): File {
        // Decode with inJustDecodeBounds to get dimensions
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        ctx.contentResolver.openInputStream(sourceUri)?.use {
            BitmapFactory.decodeStream(it, null, opts)
        }
        val sampleSize = calcInSampleSize(opts.outWidth, opts.outHeight, maxLongEdgePx)

        // Decode sampled bitmap
        val sampled = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bmp = ctx.contentResolver.openInputStream(sourceUri)?.use {
            BitmapFactory.decodeStream(it, null, sampled)
        } ?: error("Failed to decode image")

        // Apply EXIF rotation if present
        val rotationDeg = ctx.contentResolver.openInputStream(sourceUri)?.use { input ->
            val exif = ExifInterface(input)
            // Only the three rotation values count; every other orientation, flips included,
            // leaves the image unrotated.
            when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } ?: 0f

        val rotated = if (rotationDeg != 0f) {
            val m = Matrix().apply { postRotate(rotationDeg) }
            Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true).also {
                // createBitmap can return the same instance, so the source is recycled only when a
                // new bitmap came back.
                if (it !== bmp) bmp.recycle()
            }
        } else bmp

        // Scale to max long edge if needed
        val scaled = scaleToMaxLong(rotated, maxLongEdgePx)
        if (scaled !== rotated) rotated.recycle()

        // Write JPEG to cache
        val out = File(ctx.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
        FileOutputStream(out).use { fos ->
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, fos)
        }
        // The bitmap is freed after writing, so the caller receives only the file.
        scaled.recycle()
        return out
    }

    private fun calcInSampleSize(w: Int, h: Int, maxLong: Int): Int {
        var inSampleSize = 1
        var longEdge = maxOf(w, h)
        // Doubles until the long edge is at most twice the target: 6000 with a target of 1600
        // stops at 2, decoding about 3000 for the exact scale later.
        while (longEdge / inSampleSize > maxLong * 2) {
            inSampleSize *= 2
        }
        return inSampleSize
    }

    private fun scaleToMaxLong(b: Bitmap, maxLong: Int): Bitmap {
        val longEdge = maxOf(b.width, b.height)
        if (longEdge <= maxLong) return b
        val scale = maxLong.toFloat() / longEdge
        // Truncates: 3000x2000 with 1600 gives a scale of about 0.533 and 1600x1066.
        val w = (b.width * scale).toInt()
        val h = (b.height * scale).toInt()
        return Bitmap.createScaledBitmap(b, w, h, true)
    }
}
