/*
 * Logs one INFO entry under the VoicemailFragment tag once the welcome voicemail is added to the
 * local database.
 */
package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.functions.Consumer

internal object WelcomeAddedConsumer : Consumer<Unit> {
    override fun accept(t: Unit) {
        Logger.log(Log.INFO, "VoicemailFragment", "Added welcome voicemail to localDB")
    }
}
