/*
 * Logs one info entry after an attachment preview is removed, ignoring the emitted value.
 */
package com.rennotec.messaging.compose

import android.util.Log.INFO
import com.rennotec.logging.Logger
import io.reactivex.functions.Consumer

object RemoveAttachmentSuccessConsumer : Consumer<Any?> {

    override fun accept(unused: Any?) {
        Logger.log(INFO, "Conversation", "Removed attachment preview successfully")
    }
}
