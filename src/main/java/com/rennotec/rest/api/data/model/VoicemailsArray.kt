/*
 * Holds the list that Gson reads from the voicemails key, with each entry deserialized as a
 * Voicemail.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class VoicemailsArray(
    @SerializedName("voicemails")
    val voicemails: List<Voicemail>
)
