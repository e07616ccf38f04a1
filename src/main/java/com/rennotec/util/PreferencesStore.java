package com.rennotec.util;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.rennotec.UserPreferencesConstants;

/**
 * The user's stored settings, on the UserPreferencesConstants.USER_PREFERENCES_NAME preferences, under the key names of
 * UserPreferencesConstants. Each setter applies its change at once.
 */
public final class PreferencesStore {
    private final SharedPreferences preferences;

    public PreferencesStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Nullable
    private String getString(String key) {
        return preferences.getString(key, null);
    }

    private void putString(String key, @Nullable String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Nullable
    public String getUserToken() { return getString(UserPreferencesConstants.USER_TOKEN); }
    public void setUserToken(@Nullable String token) { putString(UserPreferencesConstants.USER_TOKEN, token); }

    @Nullable
    public String getUserFirstName() { return getString(UserPreferencesConstants.USER_FIRST_NAME); }
    public void setUserFirstName(@Nullable String firstName) { putString(UserPreferencesConstants.USER_FIRST_NAME, firstName); }

    @Nullable
    public String getUserLastName() { return getString(UserPreferencesConstants.USER_LAST_NAME); }
    public void setUserLastName(@Nullable String lastName) { putString(UserPreferencesConstants.USER_LAST_NAME, lastName); }

    @Nullable
    public String getCompanyName() { return getString(UserPreferencesConstants.COMPANY_NAME); }
    public void setCompanyName(@Nullable String companyName) { putString(UserPreferencesConstants.COMPANY_NAME, companyName); }

    @Nullable
    public String getUserName() { return getString(UserPreferencesConstants.USER_NAME); }
    public void setUserName(@Nullable String userName) { putString(UserPreferencesConstants.USER_NAME, userName); }

    /** The id of the number that calls go out from; 0 when none is chosen. */
    public long getOutgoingVoiceNumber() { return preferences.getLong(UserPreferencesConstants.USER_OUTGOING_VOICE_NUMBER, 0L); }
    public void setOutgoingVoiceNumber(long numberId) { putLong(UserPreferencesConstants.USER_OUTGOING_VOICE_NUMBER, numberId); }

    /** The id of the number that texts go out from; 0 when none is chosen. */
    public long getOutgoingTextNumber() { return preferences.getLong(UserPreferencesConstants.USER_OUTGOING_TEXT_NUMBER, 0L); }
    public void setOutgoingTextNumber(long numberId) { putLong(UserPreferencesConstants.USER_OUTGOING_TEXT_NUMBER, numberId); }

    @Nullable
    public String getOutgoingTextRennotecNumber() { return getString(UserPreferencesConstants.USER_OUTGOING_TEXT_RENNOTEC_NUMBER); }
    public void setOutgoingTextRennotecNumber(@Nullable String number) { putString(UserPreferencesConstants.USER_OUTGOING_TEXT_RENNOTEC_NUMBER, number); }

    /** The account's numbers as RennotecNumbersArray JSON. */
    @Nullable
    public String getUserRennotecNumbers() { return getString(UserPreferencesConstants.USER_RENNOTEC_NUMBERS); }
    public void setUserRennotecNumbers(@Nullable String json) { putString(UserPreferencesConstants.USER_RENNOTEC_NUMBERS, json); }

    @Nullable
    public String getUserDevicePhoneNumber() { return getString(UserPreferencesConstants.USER_DEVICE_PHONE_NUMBER); }
    public void setUserDevicePhoneNumber(@Nullable String phoneNumber) { putString(UserPreferencesConstants.USER_DEVICE_PHONE_NUMBER, phoneNumber); }

    public void setMailboxes(@Nullable String json) { putString(UserPreferencesConstants.USER_VOICEMAIL_MAILBOXES, json); }

    @Nullable
    public String getPushNotificationToken() { return getString(UserPreferencesConstants.USER_PUSH_NOTIFICATION_TOKEN); }
    public void setPushNotificationToken(@Nullable String token) { putString(UserPreferencesConstants.USER_PUSH_NOTIFICATION_TOKEN, token); }

    public void setRennotecPushNotificationSuccess(boolean success) { putBoolean(UserPreferencesConstants.USER_RENNOTEC_PUSH_NOTIFICATION, success); }
    public void setTextMessagingActive(boolean active) { putBoolean(UserPreferencesConstants.USER_TEXT_MESSAGING_ACTIVE, active); }
    public boolean isTextWelcomeMessageRead() { return preferences.getBoolean(UserPreferencesConstants.USER_READ_WELCOME_TEXT_MESSAGE, false); }
    public void setTextWelcomeMessageRead(boolean read) { putBoolean(UserPreferencesConstants.USER_READ_WELCOME_TEXT_MESSAGE, read); }
    public void setVoicemailWelcomeMessageRead(boolean read) { putBoolean(UserPreferencesConstants.USER_READ_WELCOME_VOICEMAIL, read); }

    @Nullable
    public String getLastBlockedNumberFetch() { return getString(UserPreferencesConstants.LAST_BLOCKED_NUMBER_FETCH); }
    public void setLastBlockedNumberFetch(@Nullable String date) { putString(UserPreferencesConstants.LAST_BLOCKED_NUMBER_FETCH, date); }

    @Nullable
    public String getLastUserPermissionsFetch() { return getString(UserPreferencesConstants.LAST_USER_PERMISSIONS_FETCH); }
    public void setLastUserPermissionsFetch(@Nullable String date) { putString(UserPreferencesConstants.LAST_USER_PERMISSIONS_FETCH, date); }

    @Nullable
    public String getLastCallHistoryVisit() { return getString(UserPreferencesConstants.LAST_CALL_HISTORY_VISIT); }
    public void setLastCallHistoryVisit(@Nullable String date) { putString(UserPreferencesConstants.LAST_CALL_HISTORY_VISIT, date); }

    public boolean isTextNumberDialogDisplayed() { return preferences.getBoolean(UserPreferencesConstants.USER_SAW_TEXT_MESSAGE_SETUP_DIALOG, false); }
    public void setTextNumberDialogDisplayed(boolean displayed) { putBoolean(UserPreferencesConstants.USER_SAW_TEXT_MESSAGE_SETUP_DIALOG, displayed); }
}
