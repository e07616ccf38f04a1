/*
 * Models one call-history record that Gson reads from the calls list of getCallHistory. Identity
 * rests only on the numeric id, and equals and hashCode ignore every other field. The strings type
 * and callResult drive isInbound, isMissed and isHangup, and isInbound in turn chooses which
 * number getDisplayNumber shows.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public final class Call implements Serializable {
    public Call() {
        // Gson calls this no-arg constructor, so keys absent from the JSON leave the id and
        // duration at 0 and the text fields empty rather than null.
        this(0L, "", 0L, "", "", "", "", "", "");
    }

    @SerializedName("id")
    private long id;
    /**
     * Holds the call direction: the constructor's direction argument is stored here, and toString
     * prints it as direction.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("duration")
    private long duration;
    @SerializedName("date")
    private String date;
    @SerializedName("caller_cname")
    private String callerCName;
    @SerializedName("caller_number")
    private String callerNumber;
    @SerializedName("called_number")
    private String calledNumber;
    @SerializedName("call_result")
    private String callResult;
    @SerializedName("number_dialed")
    private String numberDialed;

    public Call(
            long id, String direction, long duration, String date,
            String callerCName, String callerNumber, String calledNumber,
            String callResult, String numberDialed
    ) {
        this.id = id;
        this.type = direction;
        this.duration = duration;
        this.date = date;
        this.callerCName = callerCName;
        this.callerNumber = callerNumber;
        this.calledNumber = calledNumber;
        this.callResult = callResult;
        this.numberDialed = numberDialed;
    }

    public final String getCallResult() {
        return this.callResult;
    }

    public final String getCalledNumber() {
        return this.calledNumber;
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

    public boolean equals(Object other) {
        // Two calls with the same id are equal even if their duration or result differs.
        return other instanceof Call && this.id == ((Call) other).id;
    }

    public final String getType() {
        return this.type;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final long getId() {
        return this.id;
    }

    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high half into its low half; for id
        // 0x100000002 that gives 2 ^ 1 = 3.
        return (int) (this.id ^ this.id >>> 32);
    }

    public final String getNumberDialed() {
        return this.numberDialed;
    }

    public final String getDisplayNumber() {
        // Inbound calls show the caller's number; any other type, including null or an empty
        // string, shows the called number.
        return this.isInbound() ? this.callerNumber : this.calledNumber;
    }

    public final boolean isHangup() {
        boolean isEmpty;
        // A null or empty result counts as not a hangup; otherwise only the exact, case-sensitive
        // string hangup matches.
        if (this.callResult != null && this.callResult.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (!isEmpty && Objects.equals(this.callResult, "hangup")) {
            return true;
        }
        return false;
    }

    public final boolean isInbound() {
        boolean isEmpty;
        if (this.type != null && this.type.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        // Only the exact lowercase string inbound counts; values such as Inbound or outbound give
        // false.
        if (!isEmpty && Objects.equals(this.type, "inbound")) {
            return true;
        }

        return false;
    }

    public final boolean isMissed() {
        boolean isEmpty;
        if (this.callResult != null && this.callResult.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (!isEmpty && Objects.equals(this.callResult, "missed")) {
            return true;
        }

        return false;
    }

    public String toString() {
        return "Call(id=" + this.id + ", direction=" + this.type + ", duration=" + this.duration + ", date=" + this.date + ", callerCName=" + this.callerCName + ", callerNumber=" + this.callerNumber + ", calledNumber=" + this.calledNumber + ", callResult=" + this.callResult + ", numberDialed=" + this.numberDialed + ")";
    }
}
