package com.rennotec.messaging.compose

import android.util.Log.INFO
import com.rennotec.log.RennotecLog
import io.reactivex.functions.Consumer

object ThreadLookupErrorConsumer : Consumer<Throwable> {

    /**
     * Lookup failures are logged at INFO level, not ERROR, and are otherwise swallowed.
     */
    override fun accept(error: Throwable?) {
        RennotecLog.log(INFO, "Conversation", "Error looking up thread in localDB")
        RennotecLog.log(INFO, "Conversation", error.toString())
    }
}
