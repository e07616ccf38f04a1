/*
 * Plays a voicemail once its audio has been written to local storage, reading the fragment,
 * voicemail, anchorView and autoPlay from the wrapped SaveVoicemailAudioConsumer and storing the
 * matching file name in that consumer's localFile. The file is looked up by name in the app's
 * files directory, and its descriptor is handed to the fragment's audio service before the player
 * is initialised. An IOException leads to one delete-and-replay attempt, tracked by the fragment's
 * localFileRetried flag; a later failure or a missing file shows a snackbar instead.
 */
package com.rennotec.voicemail

import android.util.Log
import android.view.View

import com.google.android.material.snackbar.Snackbar
import com.rennotec.R
import com.rennotec.logging.Logger

import io.reactivex.functions.Consumer

import java.io.IOException

internal class PlayVoicemailConsumer(val consumer: SaveVoicemailAudioConsumer) : Consumer<Unit> {

    override fun accept(t: Unit) {
        Logger.log(Log.INFO, "VoicemailFragment", "Finished writing voicemail to local storage")
        val files = consumer.fragment.activity?.application?.filesDir?.list()

        // The name sought is the prefix string, the voicemail ID and the extension string joined
        // with no separator; singleOrNull yields null when no entry or more than one entry
        // matches, and files is null when the activity or application is gone.
        consumer.localFile = files?.singleOrNull {
            it == consumer.fragment.getString(R.string.voicemailAudioFilePrefix) +
                    consumer.voicemail.voicemailId +
                    consumer.fragment.getString(R.string.voicemailAudioFileExtension)
        }

        if (consumer.localFile != null) {
            Logger.log(Log.INFO, "VoicemailFragment", "Trying to play voicemail from " + consumer.localFile)
            try {
                val audioService = consumer.fragment.getAudioService()
                audioService?.let {
                    // setting data source for audioService
                    audioService.audioFile = consumer.fragment.activity?.application?.openFileInput(consumer.localFile)?.fd!!
                }
                consumer.fragment.getAudioService()?.initAudioPlayer()
            } catch (exception: IOException) {
                Logger.log(Log.INFO, "VoicemailFragment", "Error while setting dataSource on AudioService with local file")
                // Setting the flag before replaying keeps this path to a single run, so a second
                // IOException falls through to the snackbar.
                if (!consumer.fragment.getLocalFileRetried()) {
                    consumer.fragment.setLocalFileRetried(true)
                    consumer.fragment.callDeleteLocalAudioFile(consumer.voicemail)
                    consumer.fragment.callPlayVoicemail(consumer.voicemail, consumer.anchorView, consumer.autoPlay, true)
                }
                else {
                    val snack = Snackbar.make(
                            consumer.fragment.activity?.findViewById<View>(R.id.voicemailLayout)!!,
                            consumer.fragment.getString(R.string.unknown_voicemail_error_for_local_file),
                            Snackbar.LENGTH_SHORT
                    )
                    snack.show()
                }
            }
        } else {
                Logger.log(Log.INFO, "VoicemailFragment", "localVoicemail was null!")
                consumer.fragment.callStopDownloadAnimation()
                val snack = Snackbar.make(
                        consumer.fragment.activity?.findViewById<View>(R.id.voicemailLayout)!!,
                        consumer.fragment.getString(R.string.unknown_voicemail_error_for_local_file),
                        Snackbar.LENGTH_SHORT
                )
                snack.show()
            }
    }
}
