/*
 * Holds one user's permission entries, read from JSON keys named "item_*" plus the user's "id", as
 * thirteen strings. Values are fixed at construction or set by Gson, and userId is the only field
 * with a setter. equals, hashCode and toString cover every field and treat null like any other
 * value, because an explicit JSON null can still overwrite a default "".
 */
package com.rennotec.api.model;

import java.io.Serializable;

/**
 * Serializable, so every field must stay a serializable type; String meets this.
 */
public final class UserPermissions implements Serializable {

    /**
     * The only field with a public setter, so it is the only one that can change after
     * construction through this class's API.
     */
    @com.google.gson.annotations.SerializedName("id")
    private String userId;

    @com.google.gson.annotations.SerializedName("item_account_billing")
    private String accountBilling;

    @com.google.gson.annotations.SerializedName("item_account_user")
    private String accountUser;

    @com.google.gson.annotations.SerializedName("item_audio_file")
    private String audioFile;

    @com.google.gson.annotations.SerializedName("item_blocked_number")
    private String blockedNumber;

    @com.google.gson.annotations.SerializedName("item_call_menu")
    private String callMenu;

    @com.google.gson.annotations.SerializedName("item_extension")
    private String extension;

    @com.google.gson.annotations.SerializedName("item_forwarding_device")
    private String forwardingDevice;

    @com.google.gson.annotations.SerializedName("item_forwarding_schedule")
    private String forwardingSchedule;

    @com.google.gson.annotations.SerializedName("item_hours_of_operation")
    private String hoursOfOperation;

    @com.google.gson.annotations.SerializedName("item_did")
    private String itemDid;

    @com.google.gson.annotations.SerializedName("item_text_messaging")
    private String textMessaging;

    @com.google.gson.annotations.SerializedName("item_vmbox")
    private String vmbox;

    /**
     * Starts every field at "" so that keys missing from the JSON leave "" rather than null; Gson
     * uses a no-arg constructor when one exists.
     */
    public UserPermissions() {
        this("", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * Stores each argument as given, null included. All thirteen parameters are Strings in field
     * order, so swapping two arguments still compiles and silently misassigns them.
     */
    public UserPermissions(String userId, String accountBilling, String accountUser, String audioFile, String blockedNumber, String callMenu, String extension, String forwardingDevice, String forwardingSchedule, String hoursOfOperation, String itemDid, String textMessaging, String vmbox) {
        this.userId = userId;
        this.accountBilling = accountBilling;
        this.accountUser = accountUser;
        this.audioFile = audioFile;
        this.blockedNumber = blockedNumber;
        this.callMenu = callMenu;
        this.extension = extension;
        this.forwardingDevice = forwardingDevice;
        this.forwardingSchedule = forwardingSchedule;
        this.hoursOfOperation = hoursOfOperation;
        this.itemDid = itemDid;
        this.textMessaging = textMessaging;
        this.vmbox = vmbox;
    }

    public final String getAccountBilling() {
        return this.accountBilling;
    }

    public final String getAccountUser() {
        return this.accountUser;
    }

    public final String getAudioFile() {
        return this.audioFile;
    }

    public final String getBlockedNumber() {
        return this.blockedNumber;
    }

    public final String getCallMenu() {
        return this.callMenu;
    }

    /**
     * Compares all thirteen fields with Objects.equals, so two nulls match; the class is final, so
     * the instanceof test cannot admit a subclass and break symmetry.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserPermissions)) {
            return false;
        }
        UserPermissions other = (UserPermissions) o;
        return java.util.Objects.equals(this.userId, other.userId)
                && java.util.Objects.equals(this.accountBilling, other.accountBilling)
                && java.util.Objects.equals(this.accountUser, other.accountUser)
                && java.util.Objects.equals(this.audioFile, other.audioFile)
                && java.util.Objects.equals(this.blockedNumber, other.blockedNumber)
                && java.util.Objects.equals(this.callMenu, other.callMenu)
                && java.util.Objects.equals(this.extension, other.extension)
                && java.util.Objects.equals(this.forwardingDevice, other.forwardingDevice)
                && java.util.Objects.equals(this.forwardingSchedule, other.forwardingSchedule)
                && java.util.Objects.equals(this.hoursOfOperation, other.hoursOfOperation)
                && java.util.Objects.equals(this.itemDid, other.itemDid)
                && java.util.Objects.equals(this.textMessaging, other.textMessaging)
                && java.util.Objects.equals(this.vmbox, other.vmbox);
    }

    public final String getExtension() {
        return this.extension;
    }

    public final String getForwardingDevice() {
        return this.forwardingDevice;
    }

    public final String getForwardingSchedule() {
        return this.forwardingSchedule;
    }

    @Override
    public int hashCode() {
        String userId = this.userId;
        // Folds the fields in the same order as equals, multiplying by 31 and counting null as 0;
        // int overflow wraps and is harmless. Example: the no-arg instance has every field "",
        // whose hashCode is 0, so the result is 0, the same as an all-null instance.
        int result = (userId != null ? userId.hashCode() : 0) * 31;
        String accountBilling = this.accountBilling;
        result = (result + (accountBilling != null ? accountBilling.hashCode() : 0)) * 31;
        String accountUser = this.accountUser;
        result = (result + (accountUser != null ? accountUser.hashCode() : 0)) * 31;
        String audioFile = this.audioFile;
        result = (result + (audioFile != null ? audioFile.hashCode() : 0)) * 31;
        String blockedNumber = this.blockedNumber;
        result = (result + (blockedNumber != null ? blockedNumber.hashCode() : 0)) * 31;
        String callMenu = this.callMenu;
        result = (result + (callMenu != null ? callMenu.hashCode() : 0)) * 31;
        String extension = this.extension;
        result = (result + (extension != null ? extension.hashCode() : 0)) * 31;
        String forwardingDevice = this.forwardingDevice;
        result = (result + (forwardingDevice != null ? forwardingDevice.hashCode() : 0)) * 31;
        String forwardingSchedule = this.forwardingSchedule;
        result = (result + (forwardingSchedule != null ? forwardingSchedule.hashCode() : 0)) * 31;
        String hoursOfOperation = this.hoursOfOperation;
        result = (result + (hoursOfOperation != null ? hoursOfOperation.hashCode() : 0)) * 31;
        String itemDid = this.itemDid;
        result = (result + (itemDid != null ? itemDid.hashCode() : 0)) * 31;
        String textMessaging = this.textMessaging;
        result = (result + (textMessaging != null ? textMessaging.hashCode() : 0)) * 31;
        String vmbox = this.vmbox;
        // The last field is added without a final multiply, which ends the chain.
        return result + (vmbox != null ? vmbox.hashCode() : 0);
    }

    public final String getHoursOfOperation() {
        return this.hoursOfOperation;
    }

    public final String getItemDid() {
        return this.itemDid;
    }

    public final String getTextMessaging() {
        return this.textMessaging;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getVmbox() {
        return this.vmbox;
    }

    /**
     * Changes both equals and hashCode, so calling it on an instance held as a HashMap key or
     * HashSet element leaves that entry unreachable.
     */
    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints every field, with null shown as the text "null".
     */
    public String toString() {
        return "UserPermissions(userId=" + this.userId + ", accountBilling=" + this.accountBilling + ", accountUser=" + this.accountUser + ", audioFile=" + this.audioFile + ", blockedNumber=" + this.blockedNumber + ", callMenu=" + this.callMenu + ", extension=" + this.extension + ", forwardingDevice=" + this.forwardingDevice + ", forwardingSchedule=" + this.forwardingSchedule + ", hoursOfOperation=" + this.hoursOfOperation + ", itemDid=" + this.itemDid + ", textMessaging=" + this.textMessaging + ", vmbox=" + this.vmbox + ")";
    }

}
