package com.rennotec.voicemail

import i.d0

import io.reactivex.r.d_2

/**
 * Drops the body, null included, without reading it.
 */
internal object IgnoreAudioConsumer : d_2<d0> {
    override fun d(body: d0?) {
        //do nothing
    }
}
