/*
 * Holds the updated value returned by markThreadRead in ApiService; it has no getter, so it is
 * only seen through equals, hashCode and toString.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class MarkThreadReadResponse {
    /**
     * Typed as Object so that Gson accepts whatever JSON shape the key carries, producing a
     * number, string, boolean, list or map.
     */
    @SerializedName("updated")
    private final Object updated;

    public MarkThreadReadResponse(Object updated) {
        this.updated = updated;
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof MarkThreadReadResponse) {
                MarkThreadReadResponse that = (MarkThreadReadResponse) other;
                if(Objects.equals(this.updated, that.updated)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        Object value = this.updated;
        return value != null?value.hashCode():0;
    }

    public String toString() {
        return "MarkThreadReadResponse(updated=" + this.updated + ")";
    }
}
