/*
 * Picasso callback for loading an attachment preview. Success only logs, while failure removes the
 * attachment and may also show an unsupported-type notice.
 */
package com.rennotec.messaging.compose

import android.net.Uri
import android.util.Log
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.stfalcon.chatkit.utils.RoundedImageView
import com.rennotec.RennotecApplication
import com.rennotec.logging.Logger.log
import java.io.FileNotFoundException

class AttachmentPreviewLoadCallback(
    private val picasso: Picasso,
    private val preview: RoundedImageView,
    private val fragment: ConversationActivityFragment,
    private val appContext: RennotecApplication,
    private val imageUri: Uri
) : Callback {
    override fun onError(e: Exception?) {
        log(Log.ERROR, "Conversation", "Error occurred while loading image")
        log(Log.ERROR, "Conversation", e?.toString())
        // Opens the URI read-only just to read its size. If Picasso failed on a non-empty file, it
        // is treated as an unsupported type: a 2 MB PDF is removed and the notice is shown. A
        // 0-byte file, or a null descriptor, is removed silently. statSize is negative for
        // non-regular files, which also gets no notice.
        try {
            // If this throws FileNotFoundException, the attachment is removed with no warning.
            val pfd = appContext.contentResolver.openFileDescriptor(imageUri, "r")
            val fileSize = pfd?.statSize
            pfd?.close()
            fragment.removeAttachment()
            if (fileSize != null && fileSize > 0) {
                fragment.displayUnsupportedAttachmentType()
            }
        } catch (e: FileNotFoundException) {
            fragment.removeAttachment()
        }
    }

    override fun onSuccess() {
        log(Log.INFO, "Conversation", "Loaded image into preview!")
    }
}
