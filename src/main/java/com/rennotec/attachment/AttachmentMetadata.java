/*
 * Parses a colon-separated url into a message id and an attachment id, and can rebuild that pair
 * as a colon-joined key.
 */
package com.rennotec.attachment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class AttachmentMetadata {
    private String messageId;
    private String attachmentId;

    // The url has the form "messageId:attachmentId"
    public AttachmentMetadata(@NotNull String url) {
        // Splits at every colon, with no limit on the number of parts. Only the first and last
        // parts are kept, so "m:x:a" gives message "m" and attachment "a". A url with no colon
        // gives the whole string for both.
        List<String> urlSplit = StringsKt.split(url, new String[]{":"}, false, 0);
        this.messageId = CollectionsKt.first(urlSplit);
        this.attachmentId = CollectionsKt.last(urlSplit);
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getMessageId() {
        return messageId;
    }

    public @NotNull String toKey() {
        // Matches the constructor input only when that input held exactly one colon; "m:x:a" comes
        // back as "m:a".
        return messageId + ":" + attachmentId;
    }

    @NotNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AttachmentMetadata(");
        sb.append("messageId='")
                .append(messageId)
                .append("', ")
                .append("attachmentId='")
                .append(attachmentId)
                .append("')");
        return sb.toString();
    }
}
