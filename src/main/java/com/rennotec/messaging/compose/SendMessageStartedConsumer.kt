package com.rennotec.messaging.compose

import android.util.Log.INFO
import com.rennotec.log.RennotecLog
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

object SendMessageStartedConsumer : Consumer<Disposable?> {

    /**
     * Only logs. The disposable is neither stored nor disposed.
     */
    override fun accept(disposable: Disposable?) {
        RennotecLog.log(INFO, "Conversation", "success")
    }
}
