/*
 * Wrapper that Gson fills from the JSON voicemail_boxes list of mailboxes.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class MailboxArray(
    @SerializedName("voicemail_boxes")
    val mailboxes: List<Mailbox>
)
