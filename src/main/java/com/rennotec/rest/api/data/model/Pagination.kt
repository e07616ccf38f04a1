/*
 * Gson paging block with limit, offset, count and timestamp, all mutable integers.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

data class Pagination( @SerializedName("limit" ) var limit: Int,
                       @SerializedName("offset" ) var offset: Int,
                       @SerializedName("count"  ) var count: Int,
                       @SerializedName("timestamp"   ) var timeStamp: Int
) {
    /**
     * Gives Gson or callers an instance with all four fields set to zero.
     */
    constructor(): this(0,0,0,0)
}
