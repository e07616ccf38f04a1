/*
 * Turns a bitmap into JPEG bytes and returns rotated copies; scaleAndEncode rotates, scales, then
 * compresses through these.
 */
package com.rennotec.util

import android.graphics.Bitmap
import android.graphics.Matrix
import java.io.ByteArrayOutputStream

class BitmapUtils {

    companion object {

        fun bitmapToByteArray(bitmap: Bitmap): ByteArray {

            val byteArrayOutputStream = ByteArrayOutputStream()

            bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapCompressionQuality, byteArrayOutputStream)

            return byteArrayOutputStream.toByteArray()

        }

        fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix().apply { postRotate(angle) }
            // Rotating by 90 swaps the size, so a 1280x960 bitmap comes back 960x1280; filtering
            // smooths the resampled pixels.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        private const val bitmapCompressionQuality = 75

    }

}
