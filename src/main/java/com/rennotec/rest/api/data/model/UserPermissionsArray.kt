/*
 * Holds the single UserPermissions object that Gson reads from the user_permissions key.
 */
package com.rennotec.rest.api.data.model

import com.google.gson.annotations.SerializedName

class UserPermissionsArray(
    @SerializedName("user_permissions")
    val userPermissions: UserPermissions
)
