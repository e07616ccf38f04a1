/*
 * Reads the device contacts through a ContentResolver. It looks up a contact by phone number,
 * builds a contact from a row of a phone-data cursor, and supplies an avatar image stream, drawing
 * a 90-pixel initials circle when the contact has no stored photo. All logic sits on one companion
 * instance with no fields. The two lookup methods check the context and the READ_CONTACTS
 * permission first and return null when either is missing.
 */
package com.rennotec.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import com.rennotec.logging.Logger;

import kotlin.text.StringsKt;

public final class ContactsHelper {

    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public final static ContactsCompanion companion = new ContactsCompanion();

    public static final class ContactsCompanion {

        private ContactsCompanion() {
        }

        /**
         * Creates a ByteArrayInputStream for a Contact avatar, if one can't be found for the Contact,
         * will try and create one from the Contact's initials in case there's no photo.
         *
         * @param contentResolver - The content resolver
         * @param contact         - The Contact to find the avatar for
         * @param avatarColor     - The avatar color to use, if one needs to be created
         * @return - The ByteArrayInputStream, null if the Contact or the content resolver is null or the query fails
         */
        public final ByteArrayInputStream getContactAvatar(ContentResolver contentResolver, Contact contact, int avatarColor) {
            // A null contact returns null before any query is made.
            if (contact == null) {
                Logger.companion.log(Log.INFO, "ContactsHelper", "Returning a null Avatar");
                return null;
            }
            Logger.companion.log(Log.INFO, "ContactsHelper", "Getting Avatar for Contact.");
            Uri contactUri =
                    Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.getId()),
                            Contacts.Photo.CONTENT_DIRECTORY);
            String[] projection = {Contacts.Photo.PHOTO};
            if (contentResolver != null) {
                Cursor cursor = contentResolver.query(contactUri, projection, null, null, null);
                // A null cursor returns null without trying the initials fallback, unlike an empty
                // result.
                if (cursor == null) {
                    return null;
                }
                try {
                    // No row, or a row whose photo blob is null, both fall back to a drawn
                    // initials avatar.
                    if (cursor.moveToFirst()) {
                        byte[] contactPictureBytes = cursor.getBlob(0);
                        if (contactPictureBytes != null) {
                            Logger.companion.log(Log.INFO, "ContactsHelper", "Got Avatar for Contact from local Contacts.");
                            return new ByteArrayInputStream(contactPictureBytes);
                        }
                        return createInitialsAvatar(contact, avatarColor);
                    } else
                        return createInitialsAvatar(contact, avatarColor);

                } finally {
                    // Runs on every return inside the try, including after the fallback avatar is
                    // drawn.
                    cursor.close();
                }
            }
            // Reached only when contentResolver is null.
            return null;
        }

        /**
         * Tries to find a Contact using the provided phone number. If found, returns that Contact
         *
         * @param applicationContext - The application context
         * @param contentResolver    - The content resolver
         * @param phoneNumber        - The phone number to use in the search
         * @return - A Contact object, null if a Contact could not be found
         */
        public final Contact findContactByPhone(Context applicationContext, ContentResolver contentResolver, String phoneNumber) {
            // Contacts._ID and Contacts.DISPLAY_NAME hold the same column names PhoneLookup uses,
            // so this one projection serves the filter uri.
            String[] projection = {Contacts._ID,
                    Contacts.DISPLAY_NAME,
                    PhoneLookup.TYPE,
                    PhoneLookup.NUMBER};

            Contact contact = null;
            if (applicationContext != null) {
                if (ContextCompat.checkSelfPermission(applicationContext,
                        android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    if (contentResolver != null) {
                        // Numbers shorter than ten characters are skipped with no log; for
                        // example, "55512" returns null. Formatting characters count toward the
                        // length.
                        if (phoneNumber != null && !phoneNumber.isEmpty() && (phoneNumber.length() >= 10)) {
                            Logger.companion.log(Log.INFO, "ContactsHelper",
                                    "Searching for contact with phone number " + phoneNumber);
                            Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(phoneNumber));
                            Cursor contactCursor = null;
                            try {
                                contactCursor = contentResolver.query(personUri, projection, null, null, null);
                                if (contactCursor != null && contactCursor.moveToFirst()) {
                                    int displayNameColumnIndex = contactCursor.getColumnIndex(Contacts.DISPLAY_NAME);
                                    int phoneNumberTypeColumnIndex = contactCursor.getColumnIndex(PhoneLookup.TYPE);
                                    // Turns the int type into a localized label; for example, the
                                    // mobile type gives the platform's "Mobile" text.
                                    int phoneNumberType = contactCursor.getInt(phoneNumberTypeColumnIndex);
                                    CharSequence phoneNumberLabel = Phone.getTypeLabel(applicationContext.getResources(), phoneNumberType, null);
                                    String contactNumberAsStored = contactCursor.getString(contactCursor.getColumnIndex(PhoneLookup.NUMBER));
                                    long contactId = contactCursor.getLong(contactCursor.getColumnIndex(Contacts._ID));
                                    // Only treat the stored number as a match if it has at least 10 characters
                                    if (contactNumberAsStored.length() >= 10) {
                                        // The contact keeps the caller's phoneNumber, not the
                                        // stored form read above, which is used only for the
                                        // length check.
                                        contact = new Contact(contactId,
                                                contactCursor.getString(displayNameColumnIndex),
                                                phoneNumber,
                                                new StringBuilder(phoneNumberLabel.length())
                                                        .append(phoneNumberLabel)
                                                        .toString());

                                        Logger.companion.log(Log.DEBUG, "ContactsHelper", contact.toString());
                                    } else {
                                        Logger.companion.log(Log.INFO, "ContactsHelper",
                                                "Contact phone number was not long enough to consider a match");
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure while querying or reading columns is logged without
                                // its cause and swallowed. The method then returns contact as it
                                // stands, which is null unless it was already built.
                                Logger.companion.log(Log.INFO, "ContactsHelper",
                                        "Exception occurred while looking up a contact by phone number");
                            } finally {
                                // Closes the cursor whether or not the lookup succeeded.
                                if (contactCursor != null)
                                    contactCursor.close();
                            }
                        }
                    } else {
                        Logger.companion.log(Log.DEBUG, "ContactsHelper",
                                "No contentResolver provided");
                    }
                } else {
                    Logger.companion.log(Log.INFO, "ContactsHelper",
                            "Permission to access contacts has not been granted");
                }
            }
            return contact;
        }

        /**
         * Reads only the cursor's current row, so the caller must already have moved it onto a
         * row. The cursor must be non-null and carry the Phone NUMBER, DISPLAY_NAME and TYPE
         * columns plus _ID.
         */
        public final Contact getContactFromCursor(Cursor contactsCursor, Context context) {
            Contact contact = null;
            if (context != null) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    int phoneNumberColumn = contactsCursor.getColumnIndex(Phone.NUMBER);
                    int nameColumn = contactsCursor.getColumnIndex(Phone.DISPLAY_NAME);
                    int phoneTypeColumn = contactsCursor.getColumnIndex(Phone.TYPE);

                    // The stored number is kept as is, without the ten-character check that
                    // findContactByPhone applies.
                    String phoneNumber = contactsCursor.getString(phoneNumberColumn);
                    String contactName = contactsCursor.getString(nameColumn);
                    int phoneNumberType = contactsCursor.getInt(phoneTypeColumn);
                    CharSequence phoneNumberLabel = Phone.getTypeLabel(context.getResources(), phoneNumberType, null);
                    long contactId = contactsCursor.getLong(contactsCursor.getColumnIndex(Contacts._ID));

                    // The label CharSequence is copied into a String sized to its length.
                    contact = new Contact(contactId,
                            contactName,
                            phoneNumber,
                            new StringBuilder(phoneNumberLabel.length())
                                    .append(phoneNumberLabel)
                                    .toString());
                } else {
                    Logger.companion.log(Log.INFO, "ContactsHelper",
                            "Permission to access contacts has not been granted");
                }
            } else {
                Logger.companion.log(Log.INFO, "ContactsHelper",
                        "Context was null in getContactFromCursor");
            }
            return contact;
        }

        /**
         * There is no avatar for the given Contact, this method will try and create one.
         *
         * @param contact         - The contact to create the avatar for
         * @param avatarIconColor - The avatar color to use
         * @return A ByteArrayInputStream with the created avatar in it
         */
        private ByteArrayInputStream createInitialsAvatar(Contact contact, int avatarIconColor) {
            Logger.companion.log(Log.INFO, "ContactsHelper", "Generating Avatar from Contact initials.");
            // Splits on single spaces with no limit. "Ada Lovelace" gives "AL", "Ada B. Lovelace"
            // gives "AB", and "Ada" gives "A". " Ada" with a leading space gives "A", from an
            // empty first part plus "A", and an empty name gives an empty string.
            List<String> splittedString = StringsKt.split(contact.getDisplayName(), new String[]{" "}, false, 0);
            String initials;
            // With zero or one part, take(1) is applied to the whole display name. Otherwise it is
            // applied to each of the first two parts, and any later parts are ignored.
            if (splittedString.size() == 0 || splittedString.size() == 1) {
                initials = StringsKt.take(contact.getDisplayName(), 1);
            } else
                initials = StringsKt.take(splittedString.get(0), 1)
                        + StringsKt.take(splittedString.get(1), 1);
            Logger.companion.log(Log.INFO, "ContactsHelper", "Using initials: " + initials);
            // A new canvas on this 90 by 90 bitmap has clip bounds 0,0 to 90,90. So cenX and cenY
            // are both 90, the full size, and are halved where they are used.
            int pixelSize = 90;
            Bitmap bitmap = Bitmap.createBitmap(pixelSize, pixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(avatarIconColor);
            paint.setTextSize(40f);
            paint.setTextAlign(Paint.Align.LEFT);

            Rect textViewRect = new Rect();
            canvas.getClipBounds(textViewRect);

            int cenX = textViewRect.width();
            int cenY = textViewRect.height();

            paint.setStyle(Paint.Style.STROKE);

            // Stroke style draws only an outline circle in the avatar colour, centred at 45,45
            // with radius 45.
            canvas.drawCircle((float) textViewRect.width() / 2,
                    (float) textViewRect.height() / 2,
                    ((float) textViewRect.height() / 2), paint);
            // Fill style makes the initials solid, in the same colour as the outline.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // textViewRect is reused here to hold the glyph box, measured relative to the text
            // origin. For example, bounds left 2, top -30, right 50, bottom 0 give textX = 45 - 24
            // - 2 = 19 and textY = 45 + 15 - 0 = 60. That centres the 48 by 30 box on 45,45.
            paint.getTextBounds(initials, 0, initials.length(), textViewRect);
            float textX = (cenX / 2.0F) - (textViewRect.width() / 2.0F) - textViewRect.left;
            float textY = (cenY / 2.0F) + (textViewRect.height() / 2.0F) - textViewRect.bottom;
            canvas.drawText(initials, textX, textY, paint);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
            byte[] imageInByte = byteArrayOutputStream.toByteArray();
            return new ByteArrayInputStream(imageInByte);
        }
    }
}
