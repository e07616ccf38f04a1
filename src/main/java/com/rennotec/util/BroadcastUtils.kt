package com.rennotec.util

import android.content.Context
import android.content.Intent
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

    }

}
