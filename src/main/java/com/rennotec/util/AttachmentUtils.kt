package com.rennotec.util

import android.content.Context
import android.graphics.Bitmap
import android.media.ExifInterface
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.stfalcon.chatkit.utils.RoundedImageView
import com.rennotec.attachments.AttachmentMetadata
import com.rennotec.logging.Logger

class AttachmentUtils {
    companion object {

        /**
         * @return true if a file with attachmentMetadata.storageName exists in threadDirectoryPath
         *
         * Note: don't add an extension, we're using the file name itself
         **/
        fun isAttachmentCached(threadDirectoryPath: String, attachmentMetadata: AttachmentMetadata): Boolean {

            Logger.log(Log.INFO, TAG, "Looking locally for attachment in $threadDirectoryPath with: $attachmentMetadata")

            // Matching uses the file name without its extension, so storageName must carry no
            // extension. A cached "abc.jpg" matches a storageName of "abc".
            val attachmentFiles = FileUtils.findFileWithName(threadDirectoryPath, attachmentMetadata.storageName)

            // listFiles gives null when the directory is missing or unreadable, and that case also
            // counts as not cached.
            if (attachmentFiles.isNullOrEmpty()) {
                Logger.log(Log.INFO, TAG, "Attachment does NOT exist locally!")

                return false

            } else {
                Logger.log(Log.INFO, TAG, "Attachment exists locally!")

                return true

            }

        }

        fun createPreviewForAttachment(context: Context, viewTag: String): RoundedImageView {

            val previewView = RoundedImageView(context)

            previewView.id = View.generateViewId()

            previewView.tag = viewTag

            previewView.visibility = View.VISIBLE

            previewView.setCorners(15F, 15F, 15F, 15F)

            previewView.layoutParams = ViewGroup.LayoutParams(150, 150)

            return previewView

        }

        /**
         * Scale down a bitmap to 960x1280 and return it as a base64 String
         *
         * @param bitmap bitmap to encode
         * @param orientation Exif orientation constant: either ExifInterface.ORIENTATION_ROTATE_xxx or null to not rotate
         */
        fun scaleAndEncode(bitmap: Bitmap, orientation: Int?): String {

            // 4:3 aspect ratio
            val width: Int
            val height: Int

            // reverse the height and width if the image is portait once rotated: a 90 or 270
            // degree rotation turns a landscape bitmap into a portrait image
            val quarterTurn = orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270
            if ((bitmap.width > bitmap.height) != quarterTurn) {

                width = 1280
                height = 960

            } else {

                width = 960
                height = 1280

            }

            // rotate the image using Exif metadata
            val rotationDegrees: Float? = when (orientation) {
                null -> null
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }

            // Bilinear filtering is on only in the rotated path.
            val scaledPhoto: Bitmap = if (rotationDegrees != null) {

                val rotatedBitmap = BitmapUtils.rotateBitmap(bitmap, rotationDegrees)
                Bitmap.createScaledBitmap(rotatedBitmap, width, height, true)

            } else {

                // no orientation given, scale without rotating
                Bitmap.createScaledBitmap(bitmap, width, height, false)

            }

            // The output is JPEG at BitmapUtils' quality. Base64.DEFAULT breaks lines every 76
            // characters.
            return Base64.encodeToString(BitmapUtils.bitmapToByteArray(scaledPhoto), Base64.DEFAULT)

        }

        private const val TAG = "AttachmentUtils"

    }

}
