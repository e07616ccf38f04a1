/*
 * One page of conversation summaries parsed from JSON, with the Pagination returned beside them.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class ThreadsArray(
    @SerializedName("threads") val threads: List<Thread>,
    @SerializedName("pagination") val pagination: Pagination
)
