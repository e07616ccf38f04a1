/*
 * Response body whose updated value is kept untyped as Any.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class MarkThreadReadResponse(
        @SerializedName("updated")
        val updated: Any
)
