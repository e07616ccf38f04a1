/*
 * Writes a downloaded response body to a private app file named from the prefix string, voicemail
 * ID and extension string, the same name PlayVoicemailConsumer looks up. Because it runs as a
 * Callable, any exception it throws reaches the caller as an error.
 */
package com.rennotec.voicemail

import android.content.Context
import android.util.Log

import com.rennotec.R
import com.rennotec.logging.Logger

import okhttp3.ResponseBody

import java.util.concurrent.Callable

internal class WriteVoicemailFileTask(val consumer: SaveVoicemailAudioConsumer, val body: ResponseBody) : Callable<Unit> {
    override fun call() {
        writeVoicemailFile()
    }

    private fun writeVoicemailFile() {
        Logger.log(Log.INFO, "VoicemailFragment", "Writing voicemail to local storage")

        // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
        val fos = consumer.fragment.activity?.application?.openFileOutput(consumer.fragment.getString(R.string.voicemailAudioFilePrefix)+
                consumer.voicemail.voicemailId +
                consumer.fragment.getString(R.string.voicemailAudioFileExtension),
                Context.MODE_PRIVATE)
        // A null stream throws here, which counts as a failed write. The stream is closed either
        // way.
        fos!!.use { it.write(body.bytes()) }
    }
}
