package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

/**
 * Wraps the list that the response carries under "rennotec_numbers".
 */
data class RennotecNumbersArray (
   @SerializedName("rennotec_numbers")
    val rennotecNumbers: List<RennotecNumbers>
)
