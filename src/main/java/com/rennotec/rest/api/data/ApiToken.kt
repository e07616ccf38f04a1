/*
 * Holds the login reply; Gson fills each field from the snake_case key in its SerializedName, for
 * example first_name into firstName.
 */
package com.rennotec.rest.api.data

import com.google.gson.annotations.SerializedName

data class ApiToken(@field:SerializedName("token")
                    val token: String,
                    @field:SerializedName("first_name")
                    val firstName: String,
                    @field:SerializedName("last_name")
                    val lastName: String,
                    @field:SerializedName("company_name")
                    val companyName: String)
