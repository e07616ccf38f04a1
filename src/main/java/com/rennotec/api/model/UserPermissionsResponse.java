/*
 * Wraps the UserPermissions read from a response's "user_permissions" key; without an equals
 * override, two wrappers compare by identity.
 */
package com.rennotec.api.model;

public final class UserPermissionsResponse {

    @com.google.gson.annotations.SerializedName("user_permissions")
    private final UserPermissions userPermissions;

    public UserPermissionsResponse(UserPermissions userPermissions) {
        this.userPermissions = userPermissions;
    }

    public final UserPermissions getUserPermissions() {
        return this.userPermissions;
    }

}
