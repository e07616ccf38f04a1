/*
 * Gson model for one outbound attachment; the hash may be null.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class OutboundAttachment(
    @SerializedName("attachment") val content : String,
    @SerializedName("hash") val hash : String?)
