/*
 * Wraps the blocked_numbers list that listBlockedNumbers in ApiService returns, and hands back the
 * same list object it was given.
 */
package com.rennotec.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class BlockedNumbersArray {
    @SerializedName(value = "blocked_numbers")
    private final List<BlockedNumber> blockedNumbers;

    public BlockedNumbersArray(List<BlockedNumber> blockedNumbers){
        this.blockedNumbers = blockedNumbers;
    }

    public final List<BlockedNumber> getBlockedNumbers(){
        return this.blockedNumbers;
    }
}
