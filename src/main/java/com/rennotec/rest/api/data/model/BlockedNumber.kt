/*
 * Model of one blocked phone number as Gson reads it from JSON, with an enabled flag and
 * timestamps kept as raw strings.
 */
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
     * Gson uses a no-argument constructor when one exists, so fields absent from the JSON keep
     * these empty defaults.
     */
    constructor(): this("","", false, "", "")

    /**
     * Equality compares every field, as the generated hashCode does.
     */
    override fun equals(other: Any?): Boolean =
            other is BlockedNumber && id == other.id && number == other.number && isEnabled == other.isEnabled
                    && createdAt == other.createdAt && updatedAt == other.updatedAt
}
