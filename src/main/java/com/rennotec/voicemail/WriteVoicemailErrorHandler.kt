/*
 * Handles a failed write of downloaded voicemail audio: it logs the error, then has the consumer's
 * fragment stop its download animation and show an unknown-error message.
 */
package com.rennotec.voicemail

import android.util.Log

import com.rennotec.logging.Logger

import io.reactivex.functions.Consumer

internal class WriteVoicemailErrorHandler(val consumer: SaveVoicemailAudioConsumer) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger.log(Log.INFO, "VoicemailFragment", "Error writing file to disk. Error: " + error.toString())
        consumer.fragment.callStopDownloadAnimation()
        consumer.fragment.callShowUnknownError()
    }
}
