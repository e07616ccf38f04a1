/*
 * Callback invoked with a thread id when a text-message notification arrives for it.
 */
package com.rennotec

interface OnNotificationReceivedListener {
    fun onTextMessageNotificationReceived(threadIdNotificationIsFor: String)
}
