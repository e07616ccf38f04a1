/*
 * Holds one user's id and twelve per-item permission values, each bound by Gson to the JSON key
 * named in its annotation. Every value is kept as a plain String with no further parsing, and the
 * class is Serializable.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserPermissions(

        @SerializedName("id")
        var userId: String,
        @SerializedName("item_account_billing")
        var accountBilling: String,
        @SerializedName("item_account_user")
        var accountUser: String,
        @SerializedName("item_audio_file")
        var audioFile: String,
        @SerializedName("item_blocked_number")
        var blockedNumber: String,
        @SerializedName("item_call_menu")
        var callMenu: String,
        @SerializedName("item_extension")
        var extension: String,
        @SerializedName("item_forwarding_device")
        var forwardingDevice: String,
        @SerializedName("item_forwarding_schedule")
        var forwardingSchedule: String,
        @SerializedName("item_hours_of_operation")
        var hoursOfOperation: String,
        @SerializedName("item_did")
        var itemDid: String,
        @SerializedName("item_text_messaging")
        var textMessaging: String,
        @SerializedName("item_vmbox")
        var vmbox: String): Serializable {
        /**
         * The no-argument constructor sets all thirteen properties to empty strings. Because each
         * property is a var, fields can then be filled in one by one.
         */
        constructor(): this("", "", "", "", "", "", "", "", "", "", "", "", "")
}
