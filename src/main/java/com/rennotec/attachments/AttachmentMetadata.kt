/*
 * Splits an identifier on ':' into a message id (first part) and an attachment id (last part),
 * e.g. 'a:b:c' gives 'a' and 'c', and rejoins them as the storage name.
 */
package com.rennotec.attachments

class AttachmentMetadata constructor(url: String) {

    companion object {
        const val separator = ":"
    }

    val messageId: String
    val attachmentId: String
    init {
        val parts = url.split(separator)
        messageId = parts.first()
        attachmentId = parts.last()
    }

    val storageName: String
        get() = "$messageId$separator$attachmentId"

    override fun toString(): String {
        return "AttachmentMetadata(messageId='$messageId', attachmentId='$attachmentId')"
    }

}
