package com.rennotec.messaging.compose

import android.util.Log.ERROR
import com.rennotec.log.RennotecLog
import io.reactivex.functions.Consumer

object LastMessageUpdateErrorConsumer : Consumer<Throwable> {

    /**
     * Unlike the other error consumers here, error is non-null. Failures are only logged.
     */
    override fun accept(error: Throwable) {
        RennotecLog.log(ERROR, "Conversation",
                "Error occurred while updating the lastMessage")
        RennotecLog.log(ERROR, "Conversation", error.toString())
    }
}
