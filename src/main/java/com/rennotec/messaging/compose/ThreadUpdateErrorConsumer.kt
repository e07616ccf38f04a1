/*
 * Logs a failed local-database thread update across two levels: the fixed message at info, the
 * error's text at error.
 */
package com.rennotec.messaging.compose

import android.util.Log.ERROR
import android.util.Log.INFO
import com.rennotec.logging.Logger
import io.reactivex.functions.Consumer

object ThreadUpdateErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable?) {
        Logger.log(INFO, "Conversation", "Error updating Thread in localDB")
        Logger.log(ERROR, "Conversation", error.toString())
    }
}
