/*
 * Gson model for one number with its voice and text flags, where identity rests on the id alone.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class RennotecNumbers (
    @SerializedName("id")
    val id : Long,
    @SerializedName("number")
    val phoneNumber : String,
    @SerializedName("voice_enabled")
    val voiceEnabled : Boolean,
    @SerializedName("text_messaged_enabled")
    val textEnabled : Boolean,
    @SerializedName("text_messaging_allowed")
    val textAllowed : Boolean,
    @SerializedName("text_messaging_status")
    val textMessagingStatus : String?
) {
    /**
     * Only id is compared, so two entries with equal ids but different numbers or flags count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is RennotecNumbers && id == other.id
    }

    /**
     * Hashes the id alone to match equals, so sets and map keys collapse entries that share an id.
     */
    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String {
        // Converting the object to a string yields just the phone number, with no id or flags.
        return phoneNumber
    }
}
