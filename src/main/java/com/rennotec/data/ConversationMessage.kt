/*
 * Adapts a ThreadMessage to the chat library's message and image interfaces so it can be shown in
 * a conversation view. One thread message can back several instances, one per attachment id, and
 * getId joins the message id and attachment id to tell them apart. Equality and hashing both go
 * through getId, and the author is fixed at construction from the message direction.
 */
package com.rennotec.data

import com.rennotec.api.model.ThreadMessage
import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser
import com.stfalcon.chatkit.commons.models.MessageContentType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ConversationMessage(val threadMessage: ThreadMessage, private val attachmentId: String? = null) : IMessage, MessageContentType.Image {

    /**
     * "outgoing" is matched case-insensitively and labels the message with the user's number and
     * email; the email must be non-null or !! throws. Any other direction uses the contact number
     * with an empty label.
     */
    private var author: LabeledIdentity = if (threadMessage.messageDirection.equals("outgoing", true)) {
        LabeledIdentity(threadMessage.rennotecNumber, threadMessage.emailAddress!!)
    } else {
        LabeledIdentity(threadMessage.contactNumber, "")
    }

    override fun getText(): String {
        return threadMessage.body
    }

    override fun getCreatedAt(): Date {

        var formatStr = "yyyy-MM-dd'T'HH:mm:ssZ"

        var result: Date = Date()
        val dateFormatter = SimpleDateFormat(formatStr, Locale.US)
        val cal = Calendar.getInstance()
        dateFormatter.timeZone = cal.timeZone

        // An empty createdAt returns the current time, while a non-empty string that does not
        // match the pattern makes parse throw.
        if (threadMessage.createdAt.length > 0) {
            result = dateFormatter.parse(threadMessage.createdAt)
        }

        return result
    }

    override fun getUser(): IUser {
        return author
    }

    override fun getId(): String {
        // Example: message id "m1" with attachment "a2" gives "m1:a2"; with no attachment id it
        // gives "m1".
        return attachmentId?.let {
          return "${threadMessage.id}:$it"
        } ?: threadMessage.id
    }

    override fun getImageUrl(): String? {
        // A null is returned unless an attachment id was given and the message reports an image
        // attachment.
        return if (attachmentId != null && threadMessage.hasImageAttachment()) {
          // Takes the first image attachment whose id equals attachmentId, or null if there is
          // none.
          threadMessage.attachments?.firstOrNull { attachmentId == it.id && it.fileType == "image" }?.let { attachment ->
            "${threadMessage.id}:${attachment.id}"
          }
        } else null
    }

    fun getPriority(): Double {
        // Returns the microsecond timestamp, which is finer than the whole seconds that
        // getCreatedAt parses.
        return threadMessage.createdAtMicroSeconds
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConversationMessage

        // Only getId is compared, so two instances for the same message and attachment are equal
        // even if their thread message contents differ.
        return (getId() == other.getId())
    }

    override fun hashCode(): Int {
        return getId().hashCode()
    }

    override fun toString(): String {
        return "ConversationMessage(threadMessage=$threadMessage, author=$author)"
    }
}
