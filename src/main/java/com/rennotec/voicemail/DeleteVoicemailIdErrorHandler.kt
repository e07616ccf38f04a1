package com.rennotec.voicemail

import android.util.Log

import com.rennotec.api.model.Voicemail
import com.rennotec.logging.Logger

import io.reactivex.r.d_2

/**
 * Keeps the voicemail only to log its voicemailId, so a failed delete can be traced to one record.
 */
internal class DeleteVoicemailIdErrorHandler(val voicemail: Voicemail) : d_2<Throwable> {
    override fun d(error: Throwable) {
        Logger.log(Log.INFO, "Error", "Could not delete voicemail from localDB with ID : ${voicemail.voicemailId}")
        Logger.log(Log.INFO, "Error", error.toString())
    }
}
