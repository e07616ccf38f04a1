/*
 * Holds one voicemail entry read from JSON: ids, the creation text, duration, caller name and
 * number, and a read flag. Identity rests only on voicemailId, which both equals and hashCode use.
 * messageRead is the only field with a setter.
 */
package com.rennotec.api.model;

import java.io.Serializable;

public final class Voicemail implements Serializable {

    @com.google.gson.annotations.SerializedName("id")
    private long voicemailId;

    @com.google.gson.annotations.SerializedName("vm_box_id")
    private long mailboxId;

    @com.google.gson.annotations.SerializedName("created")
    private String date;

    @com.google.gson.annotations.SerializedName("duration")
    private long length;

    @com.google.gson.annotations.SerializedName("caller_cname")
    private String callerCName;

    @com.google.gson.annotations.SerializedName("caller_number")
    private String callerNumber;

    @com.google.gson.annotations.SerializedName("message_read")
    private boolean messageRead;

    /**
     * Defaults: ids and length 0, strings "", and messageRead true, so an entry without
     * "message_read" in the JSON counts as read.
     */
    public Voicemail() {
        this(0L, 0L, "", 0L, "", "", true);
    }

    public Voicemail(long voicemailId, long mailboxId, String date, long length, String callerCName, String callerNumber, boolean messageRead) {
        this.voicemailId = voicemailId;
        this.mailboxId = mailboxId;
        this.date = date;
        this.length = length;
        this.callerCName = callerCName;
        this.callerNumber = callerNumber;
        this.messageRead = messageRead;
    }

    public final String getCallerCName() {
        return this.callerCName;
    }

    public final String getCallerNumber() {
        return this.callerNumber;
    }

    public final String getDate() {
        return this.date;
    }

    public final long getVoicemailId() {
        return this.voicemailId;
    }

    public final long getLength() {
        return this.length;
    }

    public final long getMailboxId() {
        return this.mailboxId;
    }

    public final boolean getMessageRead() {
        return this.messageRead;
    }

    /**
     * The flag takes no part in equals or hashCode, so changing it on an element of a HashSet
     * keeps that element findable.
     */
    public final void setMessageRead(boolean messageRead) {
        this.messageRead = messageRead;
    }

    // Two voicemails are equal when they share the same id
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Voicemail)) {
            return false;
        }
        // Every other field is ignored, so two entries with the same id but a different read flag
        // or caller are equal.
        return this.voicemailId == ((Voicemail) other).voicemailId;
    }

    @Override
    public int hashCode() {
        long id = this.voicemailId;
        // Folds the 64-bit id into 32 bits with the same formula as Long.hashCode. Example: id
        // 4294967297 is 0x100000001; shifting gives 1, the XOR gives 0x100000000, and the int cast
        // keeps the low 32 bits, which are 0.
        return (int)(id ^ (id >>> 32));
    }

    public String toString() {
        return "Voicemail(id=" + this.voicemailId + ", mailboxId=" + this.mailboxId + ", date=" + this.date + ", length=" + this.length + ", callerCName=" + this.callerCName + ", callerNumber=" + this.callerNumber + ", read=" + this.messageRead + ")";
    }

}
