/*
 * Inspects errors from Retrofit calls: a 401 clears user data and restarts at LoginActivity, and a
 * matching error body marks an attachment as too long.
 */
package com.rennotec.util

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.rennotec.LoginActivity
import com.rennotec.RennotecApplication
import com.rennotec.log.RennotecLog
import java.io.IOException
import retrofit2.HttpException

class HttpStatusUtils {

    companion object {

        const val not_found = 404
        private const val unauthorized = 401

        private const val attachments = "attachments"
        private const val propertyPath = "property_path"

        /**
         * Logs every error, and returns false unless it is an HttpException with code 401.
         */
        fun checkForUnauthorizedError(activity: FragmentActivity, error: Throwable): Boolean {

            RennotecLog.log(Log.ERROR, "HTTP ERROR", error.toString())

            if (error is HttpException && error.code() == unauthorized) { // user is unauthorized

                RennotecLog.log(Log.INFO, "Unauthorized", "Logging user out due to unauthorized response")

                (activity.application as RennotecApplication).clearUserData(false)

                // NEW_TASK is needed to start from the application context; CLEAR_TOP and
                // SINGLE_TOP reuse an existing LoginActivity and drop activities above it.
                val intent = Intent(activity.baseContext, LoginActivity::class.java)
                intent.putExtra("unauthorized", "")
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.application.startActivity(intent)
                activity.finish()

                return true

            }

            return false

        }

        @Throws(IOException::class)
        fun checkForAttachmentTooLargeError(error: Throwable): Boolean {

            if (error is HttpException) {

                // Reading the body consumes it; with no body the result is false.
                val string = error.response().errorBody()?.string()

                string?.let {

                    // True only if the body contains, ignoring case, both field names and the
                    // length message.
                    val submissionFailed = it.contains(propertyPath, true) and it.contains(attachments, true)
                    return submissionFailed and it.contains("This value is too long.", true)

                }

            }

            return false

        }

    }

}
