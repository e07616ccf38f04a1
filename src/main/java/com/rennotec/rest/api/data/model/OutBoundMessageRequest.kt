/*
 * Gson request body for sending a message; body and attachments are both nullable.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class OutBoundMessageRequest(
    @SerializedName("message_body") var body : String?,
    @SerializedName("attachments") var attachments : List<OutboundAttachment>?
)
