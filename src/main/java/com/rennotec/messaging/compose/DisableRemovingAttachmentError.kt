/*
 * Error consumer for the step that disables clicking on the attachment preview. It logs a fixed
 * message and the throwable, and changes no state.
 */
package com.rennotec.messaging.compose

import android.util.Log
import com.rennotec.logging.Logger.log
import io.reactivex.functions.Consumer

object DisableRemovingAttachmentError : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        log(
            Log.ERROR,
            "Conversation",
            "Error while disabling click ability for attachmentPreview"
        )
        log(Log.ERROR, "Conversation", throwable.toString())
    }
}
