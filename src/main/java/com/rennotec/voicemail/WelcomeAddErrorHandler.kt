/*
 * Logs a failure to add the welcome voicemail to the local database as two INFO entries tagged
 * Error: message, then throwable string.
 */
package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.functions.Consumer

internal object WelcomeAddErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger.log(Log.INFO, "Error", "Error adding welcome voicemail to localDB")
        Logger.log(Log.INFO, "Error", error.toString())
    }
}
