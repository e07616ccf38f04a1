package com.rennotec.voicemail

import android.view.View

import com.rennotec.api.model.Voicemail

import i.d0

import io.reactivex.l
import io.reactivex.r.d_2

import kotlin.jvm.internal.Ref

// Writes the downloaded voicemail audio to local storage with WriteVoicemailFileTask, then plays it
// with PlayVoicemailConsumer by handing the written file to the AudioService as its data source.
// WriteVoicemailErrorHandler handles a failed write.
internal class SaveVoicemailAudioConsumer(val fragment: VoicemailActivityFragment,
                                          val voicemail: Voicemail,
                                          val localFile: Ref.ObjectRef<String?>,
                                          val anchorView: View,
                                          val autoPlay: Boolean?
) : d_2<d0> {

    /**
     * localFile is shared by reference, so the name PlayVoicemailConsumer finds is visible to
     * whoever holds the same Ref. anchorView and autoPlay are only passed back on a retry.
     */
    override fun d(body: d0) {
        l.b(WriteVoicemailFileTask(this, body))
                .f(io.reactivex.v.a.b())
                .c(io.reactivex.o.b.a.a())
                .d(PlayVoicemailConsumer(this), WriteVoicemailErrorHandler(this))
    }
}
