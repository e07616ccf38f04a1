/*
 * Holds one contact's name, phone number and number label, and can be serialized. Equality and the
 * hash use those three fields but not id, so two records with different ids and the same fields
 * are equal and collapse to one entry in a hash set.
 */
package com.rennotec.contacts

import java.io.Serializable

class Contact(val id: Long,
              val displayName: String,
              val phoneNumber: String,
              val phoneNumberLabel: String) : Serializable {

    // The id is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact-class check means a subclass instance never equals a Contact.
        if (javaClass != other?.javaClass) return false

        other as Contact

        if (displayName != other.displayName) return false
        if (phoneNumber != other.phoneNumber) return false
        if (phoneNumberLabel != other.phoneNumberLabel) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, over the same three fields
        // equals compares.
        var result = displayName.hashCode()
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + phoneNumberLabel.hashCode()
        return result
    }

    /**
     * Includes id even though equality ignores it, so equal contacts can print differently.
     */
    override fun toString(): String
        = "Contact(" +
            "id=`$id`, " +
            "displayName='$displayName', " +
            "phoneNumber='$phoneNumber', " +
            "phoneNumberLabel='$phoneNumberLabel'" +
            ")"
}
