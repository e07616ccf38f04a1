/*
 * Voicemail box model read from JSON, with its message count, limit and description.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class Mailbox(
        @SerializedName("id")
        val id: Long,
        @SerializedName("message_count")
        val messageCount: Int,
        @SerializedName("message_limit")
        val messageLimit: Int,
        @SerializedName("description")
        val description: String
) {
    /**
     * Equality and hash use only the id, so a box with updated counts still matches.
     */
    override fun equals(other: Any?): Boolean =
            other is Mailbox && id == other.id

    override fun hashCode(): Int = id.hashCode()
}
