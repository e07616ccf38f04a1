/*
 * Request body for an outbound call, serialized under the did_id, inbound_caller_id and
 * outbound_number JSON keys.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class OutBoundCallRequest(
    @SerializedName("did_id")
    val didId: Long,
    @SerializedName("inbound_caller_id")
    val inboundCallerId: String,
    @SerializedName("outbound_number")
    val outBoundNumber: String
)
