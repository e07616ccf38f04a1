/*
 * Wraps Android runtime permission requests in static calls, each asking for one permission under
 * its own fixed request code from 1 to 5. The answer arrives asynchronously in the caller's
 * permission-result callback, which must match on these codes to know which request is being
 * answered. Nothing here checks whether the permission is already granted.
 */
package com.rennotec.permissions

import android.Manifest
import android.app.Activity
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.rennotec.log.RennotecLog

class PermissionsHelper {

    companion object {
        private const val TAG = "PermissionHelper"

        /**
         * A null activity is only logged at INFO level. The request is skipped and no result
         * callback will fire, so the caller gets no signal either way.
         */
        fun requestCallPermission(activity: Activity?) {
            if (activity != null) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.CALL_PHONE),
                    1
                )
            } else {
                RennotecLog.log(Log.INFO, TAG, "Activity was null, cannot request permission")
            }
        }

        fun requestReadPhonePermission(activity: Activity?) {
            if (activity != null) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf<String>(Manifest.permission.READ_PHONE_STATE),
                    2
                )
            } else {
                RennotecLog.log(Log.INFO, TAG, "Activity was null, cannot request permission")
            }
        }

        fun requestReadContactsPermissions(activity: Activity?) {
            if (activity != null) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    3
                )
            } else {
                RennotecLog.log(Log.INFO, TAG, "Activity was null, cannot request permission")
            }
        }

        /**
         * The request goes through the fragment, so the result is delivered to that fragment's own
         * result callback rather than to the activity's.
         */
        fun requestWriteExternalStoragePermissionSave(fragment: Fragment) {
            fragment.requestPermissions(
                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                4
            )
        }

        /**
         * This asks for the same permission as the save variant. Only request code 5 versus 4
         * tells the two apart in the result callback.
         */
        fun requestWriteExternalStoragePermissionShare(fragment: Fragment) {
            fragment.requestPermissions(
                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                5
            )
        }
    }
}
