package com.rennotec.voicemail

import android.view.View

import com.rennotec.api.model.Voicemail

import okhttp3.ResponseBody

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Consumer

// Writes the downloaded voicemail audio to local storage with WriteVoicemailFileTask, then plays it
// with PlayVoicemailConsumer by handing the written file to the AudioService as its data source.
// WriteVoicemailErrorHandler handles a failed write.
internal class SaveVoicemailAudioConsumer(val fragment: VoicemailActivityFragment,
                                          val voicemail: Voicemail,
                                          val anchorView: View,
                                          val autoPlay: Boolean?
) : Consumer<ResponseBody> {
    var localFile: String? = null

    /**
     * localFile holds the name PlayVoicemailConsumer finds. anchorView and autoPlay are only
     * passed back on a retry.
     */
    override fun accept(body: ResponseBody) {
        Single.fromCallable(WriteVoicemailFileTask(this, body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlayVoicemailConsumer(this), WriteVoicemailErrorHandler(this))
    }
}
