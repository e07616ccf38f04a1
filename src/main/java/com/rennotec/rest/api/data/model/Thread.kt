/*
 * Holds one conversation summary parsed from JSON by Gson, with the newest message embedded as a
 * ThreadMessage. It is Serializable, and equality and hashing use only conversationId.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Thread(@SerializedName("conversation_id") var conversationId: String,
                  @SerializedName("contact_number") var contactNumber: String,
                  @SerializedName("rennotec_number") var rennotecNumber: String,
                  @SerializedName("last_message_at") var lastMessageAt: String,
                  @SerializedName("last_message") var lastMessage: ThreadMessage,
                  @SerializedName("last_message_has_attachment") var lastMessageHasAttachment: Boolean): Serializable {

    /**
     * The no-argument constructor fills every field with an empty string, an empty ThreadMessage
     * or false, so an instance can exist without JSON.
     */
    constructor(): this("",
        "",
        "",
        "",
        ThreadMessage(),
        false)

    // Threads are compared by conversation id only
    override fun equals(other: Any?): Boolean {
        return other is Thread && conversationId == other.conversationId
    }

    /**
     * Hashes only conversationId to match equals, so a set keeps one entry for threads that share
     * an id.
     */
    override fun hashCode(): Int = conversationId.hashCode()

}
