/*
 * Logs a failed attachment-preview removal at error level, then the error's text; a null error
 * logs as null.
 */
package com.rennotec.messaging.compose

import android.util.Log.ERROR
import com.rennotec.logging.Logger
import io.reactivex.functions.Consumer

object RemoveAttachmentErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable?) {
        Logger.log(ERROR, "Conversation", "Error while removing attachment preview")
        Logger.log(ERROR, "Conversation", error.toString())
    }
}
