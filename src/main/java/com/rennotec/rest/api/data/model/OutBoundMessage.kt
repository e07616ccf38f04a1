/*
 * Gson model for a sent-message response whose fields map to snake_case JSON keys, with the
 * message list carried alongside its paging data.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class OutBoundMessage(
    @SerializedName("conversation_id") val conversationId: String,
    @SerializedName("contact_number") val contactNumber : String,
    @SerializedName("rennotec_number") val rennotecNumber : String,
    @SerializedName("messages") val sentMessages : List<ThreadMessage>,
    @SerializedName("pagination") val pagination: Pagination)
