/*
 * Builds the JSON body for createOutboundCall in ApiService, sending didId, the inbound caller id
 * and the number to dial under did_id, inbound_caller_id and outbound_number. The object is
 * immutable and has no getters, so Gson reads the fields directly.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class OutBoundCallRequest {
    @SerializedName("did_id")
    private final long didId;
    @SerializedName("inbound_caller_id")
    private final String inboundCallerId;
    @SerializedName("outbound_number")
    private final String outBoundNumber;

    public OutBoundCallRequest(long didId, String inboundCallerId, String outBoundNumber) {
        this.didId = didId;
        this.inboundCallerId = inboundCallerId;
        this.outBoundNumber = outBoundNumber;
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof OutBoundCallRequest) {
                OutBoundCallRequest that = (OutBoundCallRequest)other;
                // didId is a primitive compared with ==, while the two strings use Objects.equals,
                // so null matches null.
                if(this.didId == that.didId && Objects.equals(this.inboundCallerId, that.inboundCallerId) && Objects.equals(this.outBoundNumber, that.outBoundNumber)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Folds the long didId into an int before the usual 31-multiplier chain; for example,
        // didId 5 with both strings null gives 5*31*31 = 4805.
        int result = (int)(this.didId ^ this.didId >>> 32) * 31;
        String callerIdValue = this.inboundCallerId;
        result = (result + (callerIdValue != null?callerIdValue.hashCode():0)) * 31;
        String numberValue = this.outBoundNumber;
        return result + (numberValue != null?numberValue.hashCode():0);
    }

    public String toString() {
        return "OutBoundCallRequest(didId=" + this.didId + ", inboundCallerId=" + this.inboundCallerId + ", outBoundNumber=" + this.outBoundNumber + ")";
    }
}
