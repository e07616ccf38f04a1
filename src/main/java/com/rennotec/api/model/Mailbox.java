/*
 * Describes one voicemail box from the voicemail_boxes list of listVoicemailBoxes: its id, message
 * count, message limit and description. Instances are immutable, and only the description and id
 * have getters.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

public final class Mailbox {
    @SerializedName("id")
    private final long id;
    @SerializedName("message_count")
    private final int messageCount;
    @SerializedName("message_limit")
    private final int messageLimit;
    @SerializedName("description")
    private final String description;

    public Mailbox(long id, int messageCount, int messageLimit, String description) {
        this.id = id;
        this.messageCount = messageCount;
        this.messageLimit = messageLimit;
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final long getId() {
        return this.id;
    }

    public boolean equals(Object other) {
        // Only the id decides equality, and the hash folds the 64-bit id into an int the same way
        // as Call, so equal ids give equal hashes.
        return other instanceof Mailbox && this.id == ((Mailbox) other).id;
    }

    public int hashCode() {
        long idValue = this.id;
        return (int)(idValue ^ idValue >>> 32);
    }

    public String toString() {
        return "Mailbox(id=" + this.id + ", messageCount=" + this.messageCount + ", messageLimit=" + this.messageLimit + ", description=" + this.description + ")";
    }
}
