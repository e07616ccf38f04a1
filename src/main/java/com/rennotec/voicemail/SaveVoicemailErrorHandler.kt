package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.r.d_2

/**
 * Only logs at INFO; the error is neither retried nor rethrown.
 */
internal object SaveVoicemailErrorHandler : d_2<Throwable> {
    override fun d(error: Throwable) {
        Logger.log(Log.INFO, "Error", "Error adding Voicemail to localDB")
        Logger.log(Log.INFO, "Error", error.toString())
    }
}
