package com.rennotec.messaging.compose

import android.content.Context
import android.graphics.BitmapFactory
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import com.rennotec.RennotecApplication
import com.rennotec.api.model.OutboundAttachment
import com.rennotec.api.model.OutboundMessageRequest
import com.rennotec.util.AttachmentUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import java.util.concurrent.Callable

/**
 * Builds a request from the typed text and the fragment's attachment files, then starts the send.
 * Returns the subscription of the send.
 */
class SendMessageCallable(val fragment: ConversationActivityFragment,
                          private val input: CharSequence?,
                          val appContext: RennotecApplication) : Callable<Disposable?> {

    override fun call(): Disposable? {
        val outboundMessage = OutboundMessageRequest(null, null)
        // Null or empty input leaves body null, so an attachment-only message is sent without a
        // body.
        if (!(input == null || input.isEmpty())) {
            outboundMessage.messageBody = input.toString()
        }
        val attachmentData: MutableList<OutboundAttachment> = ArrayList()
        for (attachmentUri in fragment.attachmentFiles) {
            // Read the EXIF orientation so the encoded image keeps its rotation
            val exif: ExifInterface?
            val inputStream: InputStream? = appContext.contentResolver
                    .openInputStream(attachmentUri)
            // A null stream gives a null exif, and the rotation passed to scaleAndEncode is then
            // null.
            exif = if (inputStream != null) inputStream.use { ExifInterface(it) } else null
            val rotation =
                    exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED)
            inputStream?.close()

            // The orientation stream is closed before the file is opened a second time as a
            // descriptor for decoding.
            val fileDescriptor: ParcelFileDescriptor? =
                    appContext.contentResolver
                            .openFileDescriptor(attachmentUri, "r")
            val bitmap = BitmapFactory.decodeFileDescriptor(
                    fileDescriptor?.fileDescriptor)
            val encodedData = AttachmentUtils.scaleAndEncode(bitmap, rotation)
            // One encoded attachment is added per URI, in attachmentFiles order.
            attachmentData.add(OutboundAttachment(encodedData, null))

            fileDescriptor?.close()
        }
        outboundMessage.setAttachments(attachmentData)

        // The request runs on the io scheduler. Both consumers run on the main thread because they
        // touch the fragment's views. The error consumer gets the request so it can restore the body.
        return appContext.apiService.sendMessage(fragment.activity
                ?.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)!!
                .getString("UserToken", null), fragment.threadId!!, outboundMessage)?.subscribeOn(
                Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(SentMessageConsumer(this),
                        SendMessageErrorConsumer(this, outboundMessage))
    }
}
