/*
 * Logs one INFO entry after the UI is updated for a voicemail marked unread, ignoring the Boolean
 * it receives.
 */
package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.functions.Consumer

internal object UnreadUiUpdatedConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        Logger.log(Log.INFO, "VoicemailFragment", "Updated UI after marking voicemail as unread")
    }
}
