package com.rennotec.messaging.compose

import android.util.Log.INFO
import com.rennotec.log.RennotecLog
import io.reactivex.functions.Consumer

object ThreadUpdatedConsumer : Consumer<Unit?> {

    /**
     * Only logs. The emitted Unit carries no result.
     */
    override fun accept(unit: Unit?) {
        RennotecLog.log(INFO, "Conversation", "Updated Thread in localDB")
    }
}
