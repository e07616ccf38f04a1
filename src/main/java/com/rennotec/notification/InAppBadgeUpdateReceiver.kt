/*
 * Broadcast receiver that runs the supplied callback on every broadcast, ignoring the context and
 * intent.
 */
package com.rennotec.notification

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver for updating in-app badges
 */
class InAppBadgeUpdateReceiver(activity: Activity, viewId: Int) : BroadcastReceiver() {

    /**
     * Starts as a no-op, so a receiver built with the two-argument constructor does nothing on
     * receive.
     */
    private var callback: () -> Unit = {}
    private var currentActivity: Activity? = activity
    private var currentViewId: Int? = viewId

    constructor(activity: Activity, viewId: Int, callback: () -> Unit) : this(activity, viewId) {
        this.callback = callback
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        callback()
    }
}
