/*
 * Wrapper that Gson fills from the JSON object's calls list.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class CallsArray(
    @SerializedName("calls")
    val calls: List<Call>
)
