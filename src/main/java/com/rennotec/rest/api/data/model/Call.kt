/*
 * Model of one call record read by Gson, with helpers that compare its direction and result
 * strings against the inbound constant and CallStatus values.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Call(
        @SerializedName("id")
        var id: Long,
        @SerializedName("type")
        var direction: String,
        @SerializedName("duration")
        var duration: Long,
        @SerializedName("date")
        var date: String,
        @SerializedName("caller_cname")
        var callerCName: String?,
        @SerializedName("caller_number")
        var callerNumber: String?,
        @SerializedName("called_number")
        var calledNumber: String?,
        @SerializedName("call_result")
        var callResult: String?,
        @SerializedName("number_dialed")
        var numberDialed: String?
) : Serializable {
    constructor(): this(0, "", 0, "", "", "", "", "", "")

    /**
     * Two calls are equal when their ids match, even if every other field differs.
     */
    override fun equals(other: Any?): Boolean
            = other is Call && id == other.id

    override fun hashCode(): Int = id.hashCode()

    /**
     * An empty direction gives false; only the exact string inbound, read from the JSON type
     * field, gives true.
     */
    fun wasInbound() =
        !direction.isNullOrEmpty() && (direction == inbound)

    /**
     * A null or empty callResult gives false, as does any value other than missed.
     */
    fun wasMissed() =
            !callResult.isNullOrEmpty() && (callResult == CallStatus.missed)

    fun wasHangUp() =
            !callResult.isNullOrEmpty() && (callResult == CallStatus.hangup)

    companion object {
        const val inbound = "inbound"
        const val outbound = "outbound"
    }
}
