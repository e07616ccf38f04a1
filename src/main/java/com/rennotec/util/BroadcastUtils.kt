package com.rennotec.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class BroadcastUtils {

    companion object Helpers {

        fun sendLocalBroadcast(eventKey: String, action: String, context: Context) {

            // eventKey becomes the intent action that receivers filter on. The action value goes
            // under the "action" extra. LocalBroadcastManager delivers only inside this process.
            val intent = Intent(eventKey)
            intent.putExtra("action", action)

            LocalBroadcastManager
                    .getInstance(context)
                    .sendBroadcast(intent)

        }

        fun unregisterOnDetach(view: View?, receiver: BroadcastReceiver) {

            // A receiver that updates a view goes with it: when the view leaves its window, as its
            // screen is destroyed, nothing is left to update.
            view?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    LocalBroadcastManager.getInstance(v.context).unregisterReceiver(receiver)
                    v.removeOnAttachStateChangeListener(this)
                }
            })

        }

    }

}
