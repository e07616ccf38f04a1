/*
 * Success counterpart of the write-error consumer. It takes the local path of the written
 * attachment and loads that file into the image view.
 */
package com.rennotec.messaging.compose

import android.util.Log
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.rennotec.R
import com.rennotec.logging.Logger.log
import io.reactivex.functions.Consumer
import java.io.File

class AttachmentWrittenConsumer(
    private val picasso: Picasso,
    private val imageView: ImageView
) : Consumer<String> {
    /**
     * The path must be non-null, because File(null) throws NullPointerException. If Picasso cannot
     * decode the file, the error icon is shown.
     */
    override fun accept(attachmentUrl: String?) {
        log(Log.INFO, "Conversation", "Attachment written to local storage: $attachmentUrl")
        picasso.load(File(attachmentUrl))
            .placeholder(R.drawable.baseline_autorenew_black_48)
            .error(R.drawable.baseline_error_outline_black_48)
            .into(imageView)
    }
}
