/*
 * Inspects failures from Retrofit calls. One check recognizes a server validation message about an
 * over-long attachments value. The other turns an HTTP 401 into a logout followed by the login
 * screen. Both accept any Throwable and return false for anything that is not an HttpException, so
 * a caller can try them and fall back to its own handling.
 */
package com.rennotec.util

import android.content.Intent
import android.util.Log
import com.rennotec.LoginActivity
import com.rennotec.RennotecApplication
import com.rennotec.logging.Logger
import retrofit2.HttpException
import java.net.HttpURLConnection

class HttpErrors {
    companion object HttpErrorHandler {

        fun isValueTooLong(error: Throwable): Boolean {
            if (error is HttpException) {
                val responseBody = error.response()!!
                val errorBody = responseBody.errorBody()
                val message = errorBody?.string()

                if (!message.isNullOrEmpty()) {
                    val propertyPathIncluded = message.contains("property_path",true) and message.contains("attachments", true)
                    // True only when the error body holds all three strings, matched ignoring
                    // case. A body with "This value is too long." for property_path attachments
                    // gives true; the same message for another field gives false.
                    val errorIncluded = message.contains("This value is too long.", true) and propertyPathIncluded
                    return errorIncluded
                }
            }
            return false
        }

        /**
         * Every error is logged at ERROR level before the status check. A true return means the
         * activity has already been finished.
         */
        fun handleUnauthorized(activity: androidx.fragment.app.FragmentActivity, error: Throwable): Boolean {
            Logger.log(Log.ERROR, "HTTP ERROR", error.toString())

            if (error is HttpException) {
                if (error.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Logger.log(Log.INFO, "Unauthorized", "Logging user out due to unauthorized response")

                    // Logout of the app
                    val application = activity.application as RennotecApplication
                    application.logout(false)

                    // Open the LoginActivity
                    val intent = Intent(activity.baseContext, LoginActivity::class.java)
                    intent.putExtra("unauthorized", "")
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                    // LoginActivity and hands this intent to that instance instead of creating a
                    // new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // NEW_TASK is required because the intent is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.application.startActivity(intent)

                    // Finish this activity
                    activity.finish()
                    return true
                }
            }

            return false
        }
    }

}
