/*
 * Starts runtime permission requests from an activity or fragment, each method under its own fixed
 * request code so the result can be told apart when it comes back. The methods are reached through
 * the single companion instance.
 */
package com.rennotec.permission;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennotec.logging.Logger;

public final class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    public final static class Companion {
        public final void requestCallPhonePermission(@Nullable Activity activity) {
            // A null activity is logged and no request is made; the two methods below do the same.
            if (activity != null) {
                // Request codes: 1 for CALL_PHONE here, 2 for READ_PHONE_STATE and 3 for
                // READ_CONTACTS below.
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                Logger.companion.log(Log.INFO, TAG, "Activity was null, cannot request permission");
            }
        }

        public final void requestReadContactsPermission(@Nullable Activity activity) {
            if (activity != null) {
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 3);
            } else {
                Logger.companion.log(Log.INFO, TAG, "Activity was null, cannot request permission");
            }
        }

        public final void requestPhoneStatePermission(@Nullable Activity activity) {
            if (activity != null) {
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            } else {
                Logger.companion.log(Log.INFO, TAG, "Activity was null, cannot request permission");
            }
        }

        /**
         * Fragment requests have no null check, and the result comes back to the fragment; codes 4
         * and 5 ask for the same permission but let the two callers be told apart.
         */
        public final void requestWriteStoragePermission(@NonNull Fragment fragment) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }

        public final void requestWriteStorageForFragment(@NonNull Fragment fragment) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }

        private Companion() {
        }
    }

    public static final Companion companion = new Companion();
}
