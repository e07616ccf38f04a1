package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.r.d_2

/**
 * Logs only; the Boolean is ignored, so false is logged as success too.
 */
internal object UnreadUiUpdatedConsumer : d_2<Boolean> {
    override fun d(t: Boolean) {
        Logger.log(Log.INFO, "VoicemailFragment", "Updated UI after marking voicemail as unread")
    }
}
