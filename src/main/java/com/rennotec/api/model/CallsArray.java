/*
 * Wraps the calls list returned by getCallHistory in ApiService, and hands equality and hashing to
 * that list.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public final class CallsArray {
    @SerializedName("calls")
    private final List<Call> calls;

    public CallsArray(List<Call> calls) {
        this.calls = calls;
    }

    public final List<Call> getCalls() {
        return this.calls;
    }

    public boolean equals(Object that) {
        if(this != that) {
            if(that instanceof CallsArray) {
                CallsArray thatCallsArray = (CallsArray)that;
                // List equality compares elements in order with Call.equals, which looks only at
                // ids, so two histories with the same ids in the same order are equal even when
                // durations differ.
                if(Objects.equals(this.calls, thatCallsArray.calls)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        List<Call> thisCalls = this.calls;
        return thisCalls != null ? thisCalls.hashCode():0;
    }

    public String toString() {
        return "CallsArray(calls=" + this.calls + ")";
    }
}
