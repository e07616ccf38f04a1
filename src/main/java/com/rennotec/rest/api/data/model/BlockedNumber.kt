package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BlockedNumber(
        @SerializedName("id")
        var id: String,
        @SerializedName("number")
        var number: String,
        @SerializedName("enabled")
        var isEnabled: Boolean,
        @SerializedName("created_at")
        var createdAt: String,
        @SerializedName("updated_at")
        var updatedAt: String
): Serializable {
    /**
     * A blank instance holds empty strings and false.
     */
    constructor(): this("","", false, "", "")

    /**
     * Equality ignores number, so two entries that differ only in number compare equal.
     */
    override fun equals(other: Any?): Boolean =
            other is BlockedNumber && id == other.id && isEnabled == other.isEnabled
                    && createdAt == other.createdAt && updatedAt == other.updatedAt
}
