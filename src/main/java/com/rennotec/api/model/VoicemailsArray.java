/*
 * Wraps the list under the JSON key "voicemails", with equality and hashing passed on to that
 * list.
 */
package com.rennotec.api.model;

import java.util.List;

public final class VoicemailsArray {

    @com.google.gson.annotations.SerializedName("voicemails")
    private final List<Voicemail> voicemails;

    /**
     * Keeps the caller's list reference, so later changes to that list show through getVoicemails.
     */
    public VoicemailsArray(List<Voicemail> voicemails) {
        this.voicemails = voicemails;
    }

    public final List<Voicemail> getVoicemails() {
        return this.voicemails;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoicemailsArray)) {
            return false;
        }
        VoicemailsArray other = (VoicemailsArray)obj;
        // List.equals calls Voicemail.equals, which compares only ids, so two wrappers are equal
        // when their lists hold the same ids in the same order.
        return java.util.Objects.equals(this.voicemails, other.voicemails);
    }

    @Override
    public int hashCode() {
        List<Voicemail> list = this.voicemails;
        // Null gives 0; otherwise List.hashCode combines each Voicemail hash in order, which keeps
        // it consistent with equals.
        return (list != null ? list.hashCode() : 0);
    }

    public String toString() {
        return "VoicemailsArray(voicemails=" + this.voicemails + ")";
    }

}
