/*
 * Logs an info entry for the received Disposable, which it neither keeps nor disposes.
 */
package com.rennotec.messaging.compose

import android.util.Log.INFO
import com.rennotec.logging.Logger
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object SendMessageStartedConsumer : Consumer<Disposable?> {

    override fun accept(disposable: Disposable?) {
        Logger.log(INFO, "Conversation", "success")
    }
}
