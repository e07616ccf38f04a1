/*
 * Success consumer for re-enabling preview clicks. It ignores the view it receives and writes one
 * debug line.
 */
package com.rennotec.messaging.compose

import android.util.Log
import android.view.View
import com.rennotec.logging.Logger.log
import io.reactivex.functions.Consumer

object EnableRemovingAttachmentSuccess : Consumer<View?> {
    override fun accept(view: View?) =
        log(Log.DEBUG, "Conversation", "Enabled click ability for attachmentPreview")
}
