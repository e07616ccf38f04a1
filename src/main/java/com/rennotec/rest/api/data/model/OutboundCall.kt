/*
 * Gson request body naming the number to dial, under "number_to_dial".
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class OutboundCall(
    @SerializedName("number_to_dial") val numberToCall: String
)
