/*
 * Logs one INFO entry under the VoicemailFragment tag once a voicemail has been added to the local
 * database.
 */
package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.functions.Consumer

internal object SaveVoicemailSuccessConsumer : Consumer<Unit> {
    override fun accept(t: Unit?) {
        Logger.log(Log.INFO, "VoicemailFragment", "Added Voicemail to localDB")
    }
}
