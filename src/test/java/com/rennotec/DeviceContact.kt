/*
 * Serves one fixed contact to code that queries the contacts provider under Robolectric. register
 * installs this provider for the contacts authority, and query answers every URI with a cursor of
 * zero or one row. A phone-lookup URI is compared with the contact's number by digits and suffix,
 * and any other URI gets the row outright. Inserts, updates and deletes change nothing.
 */
package com.rennotec

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import org.robolectric.shadows.ShadowContentResolver

/**
 * The device's contacts as a test sets them up: one contact, which a phone lookup finds by its
 * number and a contact picker hands back.
 */
class DeviceContact(name: String, private val number: String) : ContentProvider() {
    /**
     * Cell values by column name; a requested column that is not a key here yields a null cell,
     * and the lookup and phone keys carry the same number.
     */
    private val columns = mapOf<String, Any>(Phone._ID to 7L, Phone.DISPLAY_NAME to name, ContactsContract.PhoneLookup.NUMBER to number,
        ContactsContract.PhoneLookup.TYPE to Phone.TYPE_MOBILE, Phone.NUMBER to number, Phone.TYPE to Phone.TYPE_MOBILE)

    fun register() = ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, this)

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        // Without a projection the cursor offers the id, name, number and type columns.
        val names = projection ?: arrayOf(Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE)
        val digits = number.filter(Char::isDigit)
        // On a phone_lookup URI the last path segment is the number asked for, stripped to its
        // digits.
        val asked = if (uri.pathSegments.firstOrNull() == "phone_lookup") uri.lastPathSegment!!.filter(Char::isDigit) else digits
        return MatrixCursor(names).apply {
            // Suffix matching in either direction lets a number with or without a country code
            // find the contact. For example, contact digits 13125550142 and asked 3125550142 match
            // because the first ends with the second.
            if (asked.endsWith(digits) || digits.endsWith(asked)) addRow(names.map { columns[it] })
        }
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
