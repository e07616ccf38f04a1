/*
 * One message in a conversation parsed by Gson, carrying text, direction, timestamps and an
 * optional attachment list. It is Serializable, and equality and hashing depend only on id.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ThreadMessage(@SerializedName("body") var body: String,
                         @SerializedName("read") var read: Boolean,
                         @SerializedName("created_at_micro_seconds") var createdAtMicroSeconds: Double,
                         @SerializedName("user_email") var emailAddress: String?,
                         @SerializedName("rennotec_number") var rennotecNumber: String,
                         @SerializedName("contact_number") var contactNumber: String,
                         @SerializedName("message_direction") var direction: String,
                         @SerializedName("created_at") var createdAt: String,
                         @SerializedName("updated_at") var updatedAt: String,
                         @SerializedName("id") var id: String,
                         @SerializedName("attachments") var attachments: List<ThreadMessageAttachment>?) : Serializable {

    /**
     * The no-argument constructor marks the message as read, sets the timestamp to 0.0 and leaves
     * attachments null.
     */
    constructor(): this("",
        true,
        0.0,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        null)

    /**
     * True only when attachments is non-null and holds at least one item, so a null list and an
     * empty list both give false.
     */
    fun hasAttachments() = !attachments.isNullOrEmpty()

    /**
     * Looks for any attachment whose fileType is exactly "image"; a null list gives false through
     * the elvis fallback.
     */
    fun hasImageAttachments() = attachments?.any { it.fileType == "image" } ?: false

    // Messages are compared by id only
    override fun equals(other: Any?): Boolean {
        return other is ThreadMessage && id == other.id
    }

    override fun hashCode(): Int = id.hashCode()

}
