/*
 * A Gson-mapped attachment id and fileType, where ThreadMessage compares fileType against "image".
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ThreadMessageAttachment(@SerializedName("id") var id: String,
                           @SerializedName("file_type") var fileType: String) : Serializable
