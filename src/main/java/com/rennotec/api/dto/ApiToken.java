/*
 * Holds the JSON returned by requestToken in ApiService: a token plus first, last and company
 * names, which Gson reads through the SerializedName keys. The fields are final and only exposed
 * through getters, and equality, hashing and toString all cover the same four fields.
 */
package com.rennotec.api.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class ApiToken {
    @SerializedName("token")
    private final String token;
    @SerializedName("first_name")
    private final String firstName;
    @SerializedName("last_name")
    private final String lastName;
    @SerializedName("company_name")
    private final String companyName;

    public ApiToken(String token, String firstName, String lastName, String companyName) {
        this.token = token;
        this.firstName = firstName;
        this.lastName = lastName;
        this.companyName = companyName;
    }

    public final String getCompanyName() {
        return this.companyName;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getToken() {
        return this.token;
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof ApiToken) {
                ApiToken that = (ApiToken)other;
                // Each field is compared with Objects.equals, so two null values count as equal.
                if(Objects.equals(this.token, that.token) && Objects.equals(this.firstName, that.firstName) && Objects.equals(this.lastName, that.lastName) && Objects.equals(this.companyName, that.companyName)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        String tokenValue = this.token;
        // Computes ((h(token)*31 + h(firstName))*31 + h(lastName))*31 + h(companyName), with a
        // null field counting as 0; an instance with all four fields null hashes to 0, and
        // changing the order of the steps would change every hash.
        int result = (tokenValue != null?tokenValue.hashCode():0) * 31;
        String firstNameValue = this.firstName;
        int intermediate = (result + (firstNameValue != null?firstNameValue.hashCode():0)) * 31;
        String value = this.lastName;
        result = (intermediate + (value != null?value.hashCode():0)) * 31;
        value = this.companyName;
        return result + (value != null?value.hashCode():0);
    }

    public String toString() {
        return "ApiToken(token=" + this.token + ", firstName=" + this.firstName + ", lastName=" + this.lastName + ", companyName=" + this.companyName + ")";
    }
}
