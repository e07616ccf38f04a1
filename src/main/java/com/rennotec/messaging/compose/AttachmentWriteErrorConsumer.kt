/*
 * RxJava error consumer for writing an attachment to local storage. It logs a message and the
 * throwable. Then Picasso loads an error icon into the image view, with the refresh icon as a
 * placeholder.
 */
package com.rennotec.messaging.compose

import android.util.Log
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.rennotec.R
import com.rennotec.logging.Logger.log
import io.reactivex.functions.Consumer

class AttachmentWriteErrorConsumer(
    private val picasso: Picasso,
    private val imageView: ImageView
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        log(
            Log.ERROR,
            "Conversation",
            "Attachment failed to write to local storage" + "Attachment failed to write to local storage"
        )
        log(
            Log.ERROR,
            "Conversation",
            throwable.toString()
        )
        picasso.load(R.drawable.baseline_error_outline_black_48)
            .placeholder(R.drawable.baseline_autorenew_black_48)
            .into(imageView)
    }
}
