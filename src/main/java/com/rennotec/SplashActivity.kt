/*
 * Chooses the first screen at launch. It registers the push notification channel, then opens the
 * login screen when no user token is stored and the main screen otherwise. It finishes itself, so
 * it is left out of the back stack. It reads the same preference file that LoginActivity writes
 * the token into.
 */
package com.rennotec

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.rennotec.util.PreferencesStore

class SplashActivity: AppCompatActivity(){
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val name = getString(R.string.push_notification_channel)
            val description = getString(R.string.push_notification_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            // The channel id is fixed, so creating it again on each launch updates the existing
            // channel's name and description instead of adding a second channel.
            val mChannel = NotificationChannel("Push Notification", name, importance)
            mChannel.description = description
            // Configure the notification channel.
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createNotificationChannel()
        val userPrefs = this.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        val preferencesStore = PreferencesStore(userPrefs)
        // Only a missing token sends the user to login; any stored token opens the main screen.
        val activityIntent = if(preferencesStore.userToken == null) {
            Intent(this, LoginActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }
        startActivity(activityIntent)
        finish()
    }
}
