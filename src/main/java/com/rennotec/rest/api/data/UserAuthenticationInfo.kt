/*
 * Login request body; Gson writes the three fields under the keys email, password and device_id
 * when login posts it.
 */
package com.rennotec.rest.api.data

import com.google.gson.annotations.SerializedName

data class UserAuthenticationInfo(@field:SerializedName("email")
                                  val email: String,
                                  @field:SerializedName("password")
                                  val password: String,
                                  @field:SerializedName("device_id")
                                  val deviceId: String)
