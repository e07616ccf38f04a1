package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.r.d_2

/**
 * Logs only; the Unit value carries nothing to check.
 */
internal object ReadUiUpdatedConsumer : d_2<Unit> {
    override fun d(t: Unit) {
        Logger.log(Log.INFO, "VoicemailFragment", "Updated UI after marking voicemail as read")
    }
}
