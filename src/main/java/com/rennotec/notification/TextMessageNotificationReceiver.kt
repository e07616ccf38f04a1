/*
 * Handles new-message broadcasts that carry a "conversationId" extra. It first refreshes that
 * thread through ThreadsDataManager. It then either passes the id to the callback, when the
 * activity is a compose-or-reply screen, or posts a system notification through LocalNotification.
 */
package com.rennotec.notification

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.rennotec.data.ThreadsDataManager
import com.rennotec.log.RennotecLog
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity

class TextMessageNotificationReceiver(activity: Activity, viewId: Int) : BroadcastReceiver() {

    companion object {
        private const val TAG = "TMNReceiver"
    }

    private var callback: (String) -> Unit = {}
    private var currentActivity: Activity = activity
    private var currentViewId: Int? = viewId

    constructor(activity: Activity, viewId: Int, callback: (String) -> Unit) : this(activity, viewId) {
        this.callback = callback
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        RennotecLog.log(Log.INFO, TAG, "New messages in thread")

        var threadId: String? = null
        if(intent?.extras != null) {
            val extras = intent.extras

            // get thread id from extras
            threadId = extras?.getString("conversationId")
            // A missing, null or empty id skips both the thread update and the notification; only
            // the two log lines run.
            if(!threadId.isNullOrEmpty()) {

                // update the stored thread
                val tDataSource = ThreadsDataManager.getInstance(context)
                tDataSource.updateThread(threadId)

                // The callback fires only for ComposeOrReplyTextMessageActivity. Any other
                // activity gets a system notification, even if a callback was supplied.
                if (currentActivity is ComposeOrReplyTextMessageActivity) {
                    callback(threadId)
                } else {
                    LocalNotification.sendNotificationForThread(currentActivity, threadId)
                }
            }
        }
        RennotecLog.log(Log.INFO, TAG, "End message refresh from broadcast receiver")
    }
}
