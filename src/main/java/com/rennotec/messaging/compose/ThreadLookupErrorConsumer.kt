/*
 * Logs a failed local-database thread lookup at info level, not error, followed by the error's
 * text or null.
 */
package com.rennotec.messaging.compose

import android.util.Log.INFO
import com.rennotec.logging.Logger
import io.reactivex.functions.Consumer

object ThreadLookupErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable?) {
        Logger.log(INFO, "Conversation", "Error looking up thread in localDB")
        Logger.log(INFO, "Conversation", error.toString())
    }
}
