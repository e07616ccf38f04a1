package com.rennotec.messaging.compose

import android.util.Log.ERROR
import android.util.Log.INFO
import com.rennotec.log.RennotecLog
import io.reactivex.functions.Consumer

object ThreadUpdateErrorConsumer : Consumer<Throwable> {

    /**
     * Only logs, and nothing is retried. A null error is logged as the text "null".
     */
    override fun accept(error: Throwable?) {
        RennotecLog.log(INFO, "Conversation", "Error updating Thread in localDB")
        RennotecLog.log(ERROR, "Conversation", error.toString())
    }
}
