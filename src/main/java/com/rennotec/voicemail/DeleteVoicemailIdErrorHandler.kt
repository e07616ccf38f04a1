/*
 * Logs a failed local-database deletion of one voicemail as two INFO entries tagged Error, first
 * naming its voicemailId, then giving the throwable's string.
 */
package com.rennotec.voicemail

import android.util.Log

import com.rennotec.api.model.Voicemail
import com.rennotec.logging.Logger

import io.reactivex.functions.Consumer

internal class DeleteVoicemailIdErrorHandler(val voicemail: Voicemail) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger.log(Log.INFO, "Error", "Could not delete voicemail from localDB with ID : ${voicemail.voicemailId}")
        Logger.log(Log.INFO, "Error", error.toString())
    }
}
