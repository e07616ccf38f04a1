/*
 * Logs a failed lastMessage update at error level under the Conversation tag: a fixed message,
 * then the throwable's text.
 */
package com.rennotec.messaging.compose

import android.util.Log.ERROR
import com.rennotec.logging.Logger
import io.reactivex.functions.Consumer

object LastMessageUpdateErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        Logger.log(ERROR, "Conversation",
                "Error occurred while updating the lastMessage")
        Logger.log(ERROR, "Conversation", error.toString())
    }
}
