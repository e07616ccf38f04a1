/*
 * Logs a failure to stop the refresh control at error level, then the error's text or null.
 */
package com.rennotec.messaging.compose

import android.util.Log.ERROR
import com.rennotec.logging.Logger
import io.reactivex.functions.Consumer

object StopRefreshingErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable?) {
        Logger.log(ERROR, "Conversation", "Error occurred while stopping refresh control")
        Logger.log(ERROR, "Conversation", error.toString())
    }
}
