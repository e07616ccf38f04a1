/*
 * Carries the audio URL for a voicemail, read from the JSON key "url", with value-based equality
 * on that single string.
 */
package com.rennotec.api.model;

public final class VoicemailAudioUrlResponse {

    /**
     * There is no constructor or setter, so the value comes only from Gson's reflection and stays
     * null when the key is absent.
     */
    @com.google.gson.annotations.SerializedName("url")
    private String audioUrl;

    public final String getAudioUrl() {
        return this.audioUrl;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VoicemailAudioUrlResponse)) {
            return false;
        }
        VoicemailAudioUrlResponse voicemailAudioUrlResponse = (VoicemailAudioUrlResponse)o;
        return java.util.Objects.equals(this.audioUrl, voicemailAudioUrlResponse.audioUrl);
    }

    @Override
    public int hashCode() {
        String audioUrl = this.audioUrl;
        // A null URL hashes to 0, matching equals, which treats two null URLs as equal.
        return (audioUrl == null) ? 0 : audioUrl.hashCode();
    }

    public String toString() {
        return "VoicemailAudioUrlResponse(audioUrl=" + this.audioUrl + ")";
    }

}
