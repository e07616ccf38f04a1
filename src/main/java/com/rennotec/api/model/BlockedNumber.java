/*
 * Represents one block-list entry, as Gson reads it from the blocked_numbers list and from the
 * response of addBlockedNumbers. Unlike the other models here, enabled can change after creation
 * through setEnabled. That flag takes part in equals and hashCode alongside the id, number and
 * both timestamps.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public final class BlockedNumber implements Serializable {
    /**
     * Gson uses this no-arg constructor, so keys missing from the JSON leave empty strings and
     * enabled false rather than nulls.
     */
    public BlockedNumber() {
        this("", "", false, "", "");
    }

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "number")
    private String number;
    @SerializedName(value = "enabled")
    private boolean enabled;
    @SerializedName(value = "created_at")
    private String createdAt;
    @SerializedName(value = "updated_at")
    private String updatedAt;

    public BlockedNumber(String id, String number, boolean enabled, String createdAt, String updatedAt) {
        this.id = id;
        this.number = number;
        this.enabled = enabled;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public final String getCreatedAt() {
        return createdAt;
    }

    public final String getId() {
        return this.id;
    }

    public final String getNumber() {
        return this.number;
    }

    public final String getUpdatedAt() {
        return this.updatedAt;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public boolean equals(Object other) {
        // There is no identity shortcut: comparing an instance with itself still runs every field
        // check, and returns true.
        if(other instanceof BlockedNumber) {
            if(Objects.equals(this.id, ((BlockedNumber) other).id) &&
                Objects.equals(this.number, ((BlockedNumber) other).number) &&
                enabled == ((BlockedNumber) other).enabled &&
                Objects.equals(this.createdAt, ((BlockedNumber) other).createdAt) &&
                Objects.equals(this.updatedAt, ((BlockedNumber) other).updatedAt)
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changing the flag changes what equals and hashCode return for this instance.
     */
    public final void setEnabled(boolean enabled){
        this.enabled=enabled;
    }

    public int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        result = result * 31 + (this.number != null ? this.number.hashCode() : 0);
        // enabled contributes 1 or 0; for example, with all strings null and enabled true, the
        // hash is 1*31*31 = 961.
        result = result * 31 + (this.enabled ? 1 : 0);
        result = result * 31 + (this.createdAt != null ? this.createdAt.hashCode() : 0);
        result = result * 31 + (this.updatedAt != null ? this.updatedAt.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "BlockedNumber(id=" + this.id + ", number=" + number + ", isEnabled=" + enabled + ", createdAt=" + createdAt + ", updatedAt=" + this.updatedAt + ")";
    }
}
