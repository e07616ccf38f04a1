/*
 * Holds the preferences file name and the key strings under which user settings and state are
 * saved, as compile-time constants in a companion object so callers need no instance.
 */
package com.rennotec

/**
 * Static class to keep track of user preference key names
 */
class UserPreferencesConstants {
    companion object {
        /**
         * Name of the preferences store itself, not a key inside it.
         */
        const val USER_PREFERENCES_NAME = "RennotecUser"
        const val USER_TOKEN = "UserToken"
        const val USER_FIRST_NAME = "UserFirstName"
        const val USER_LAST_NAME = "UserLastName"
        const val USER_READ_WELCOME_TEXT_MESSAGE = "TextWelcomeMessageRead"
        const val USER_READ_WELCOME_VOICEMAIL = "VoicemailWelcomeMessageRead"
        const val USER_VOICEMAIL_MAILBOXES = "Mailboxes"
        const val USER_NAME = "UserName"
        const val COMPANY_NAME = "CompanyName"
        const val USER_RENNOTEC_NUMBERS = "UserRennotecNumbers"
        const val USER_PUSH_NOTIFICATION_TOKEN = "PushNotificationToken"
        /**
         * The stored key is this exact string, casing included, so changing it would strand values
         * already saved under the old key.
         */
        const val USER_DEVICE_PHONE_NUMBER = "UserDevicePhoneNUmber"
        const val USER_TEXT_MESSAGING_ACTIVE = "TextMessagingActive"
        const val USER_OUTGOING_TEXT_NUMBER = "OutgoingTextNumber"
        const val USER_OUTGOING_VOICE_NUMBER = "OutgoingVoiceNumber"
        const val USER_OUTGOING_TEXT_RENNOTEC_NUMBER = "OutgoingTextRennotecNumber"
        const val USER_SAW_TEXT_MESSAGE_SETUP_DIALOG = "SawTextMessageSetupDialog"
        const val USER_RENNOTEC_PUSH_NOTIFICATION = "RennotecPushNotificationSuccess"
        /**
         * Keys recording when call history was last visited and when blocked numbers and
         * permissions were last fetched.
         */
        const val LAST_CALL_HISTORY_VISIT = "LastCallHistoryVisit"
        const val LAST_BLOCKED_NUMBER_FETCH = "LastBlockedNumberFetch"
        const val LAST_USER_PERMISSIONS_FETCH = "LastUserPermissionsFetch"
    }
}
