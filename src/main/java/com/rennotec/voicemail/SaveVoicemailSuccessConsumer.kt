package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.r.d_2

internal object SaveVoicemailSuccessConsumer : d_2<Unit> {
    /**
     * The Unit parameter is nullable, so a null emission is logged as success as well.
     */
    override fun d(t: Unit?) {
        Logger.log(Log.INFO, "VoicemailFragment", "Added Voicemail to localDB")
    }
}
