/*
 * Logs a failure to mark a voicemail unread in the local database as two INFO entries tagged
 * Error: a message, then the throwable's string.
 */
package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.functions.Consumer

internal object MarkUnreadErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger.log(Log.INFO, "Error", "Error marking voicemail as unread in localDB")
        Logger.log(Log.INFO, "Error", error.toString())
    }
}
