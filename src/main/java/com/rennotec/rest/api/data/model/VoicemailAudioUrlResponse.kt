/*
 * Holds the string that Gson reads from the response's url key, exposed as audioUrl.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class VoicemailAudioUrlResponse(
    @SerializedName("url")
    val audioUrl: String
)
