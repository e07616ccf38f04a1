/*
 * Logs one info entry for a successful lastMessage update; the emitted value, null included, is
 * ignored.
 */
package com.rennotec.messaging.compose

import android.util.Log.INFO
import com.rennotec.logging.Logger
import io.reactivex.functions.Consumer

object LastMessageUpdatedConsumer : Consumer<Unit?> {

    override fun accept(unit: Unit?) {
        Logger.log(INFO, "Conversation", "Updated lastMessage successfully!")
    }
}
