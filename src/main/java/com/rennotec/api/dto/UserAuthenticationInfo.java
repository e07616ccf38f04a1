/*
 * Carries the email, password and device id that requestToken in ApiService posts as its JSON body
 * under the keys email, password and device_id. The fields are final and have no getters, so Gson
 * reads them directly by reflection.
 */
package com.rennotec.api.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class UserAuthenticationInfo {
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;
    @SerializedName("device_id")
    private final String deviceId;

    public UserAuthenticationInfo(String email, String password, String deviceId) {
        this.email = email;
        this.password = password;
        this.deviceId = deviceId;
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof UserAuthenticationInfo) {
                UserAuthenticationInfo that = (UserAuthenticationInfo)other;
                // All three fields must match, with null equal only to null.
                if(Objects.equals(this.email, that.email) && Objects.equals(this.password, that.password) && Objects.equals(this.deviceId, that.deviceId)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        String emailValue = this.email;
        // Uses the same 31-multiplier chain as ApiToken: (h(email)*31 + h(password))*31 +
        // h(deviceId), with nulls counting as 0.
        int result = (emailValue != null?emailValue.hashCode():0) * 31;
        String value = this.password;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.deviceId;
        return result + (value != null?value.hashCode():0);
    }

    public String toString() {
        return "UserAuthenticationInfo(email=" + this.email + ", password=" + this.password + ", deviceId=" + this.deviceId + ")";
    }
}
