/*
 * One page of a conversation's messages parsed from JSON, paired with its Pagination.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class ThreadInfo(
    @SerializedName("pagination") val pagination: Pagination,
    @SerializedName("messages") val messages: List<ThreadMessage>
)
