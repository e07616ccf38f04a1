/*
 * Accepts a downloaded response body, possibly null, and does nothing with it.
 */
package com.rennotec.voicemail

import okhttp3.ResponseBody

import io.reactivex.functions.Consumer

internal object IgnoreAudioConsumer : Consumer<ResponseBody> {
    override fun accept(body: ResponseBody?) {
        //do nothing
    }
}
