/*
 * Success consumer for disabling preview clicks. It ignores the view it receives and writes one
 * debug line.
 */
package com.rennotec.messaging.compose

import android.util.Log
import android.view.View
import com.rennotec.logging.Logger.log
import io.reactivex.functions.Consumer

object DisableRemovingAttachmentSuccess : Consumer<View?> {
    override fun accept(view: View?) =
        log(Log.DEBUG, "Conversation", "Disabled click ability for attachmentPreview")
}
