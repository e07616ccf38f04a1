/*
 * Gson request body that registers a device for push notifications by UUID, token and name.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class PushNotificationRequest(
    @SerializedName("device_uuid") val deviceUUID: String,
    @SerializedName("device_token") val deviceToken: String,
    @SerializedName("device_name") val deviceName: String)
