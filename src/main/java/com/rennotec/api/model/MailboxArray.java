/*
 * Wraps the voicemail_boxes list that listVoicemailBoxes in ApiService returns, and hands
 * equality, hashing and toString to that list.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public final class MailboxArray {
    @SerializedName("voicemail_boxes")
    private final List<Mailbox> mailboxes;

    public MailboxArray(List<Mailbox> mailboxes){
        super();
        this.mailboxes = mailboxes;
    }

    public final List<Mailbox> getMailboxes() {
        return this.mailboxes;
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof MailboxArray) {
                MailboxArray that = (MailboxArray)other;
                // Lists compare element by element with Mailbox.equals, which checks only ids, so
                // order matters but message counts and descriptions do not.
                if(Objects.equals(this.mailboxes, that.mailboxes)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        List<Mailbox> value = this.mailboxes;
        // A null list hashes to 0.
        return value != null?value.hashCode():0;
    }

    public String toString() {
        return "MailboxArray(mailboxes=" + this.mailboxes + ")";
    }
}
