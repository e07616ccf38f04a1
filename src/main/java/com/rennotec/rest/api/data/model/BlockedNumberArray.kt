/*
 * Wrapper that Gson fills from the JSON object's blocked_numbers list.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

class BlockedNumberArray(
        @SerializedName("blocked_numbers")
        val blockedNumbers: List<BlockedNumber>
)
