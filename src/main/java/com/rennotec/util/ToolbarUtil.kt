/*
 * Sets up the toolbar's drawer button and back arrow. addDrawertoggle wires a toggle whose
 * hamburger icon is swapped by updateDrawable to show whether there are notifications, first at
 * once and again on each local "notificationChange" broadcast.
 */
package com.rennotec.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.Gravity
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rennotec.MainActivity
import com.rennotec.R

class ToolbarUtil {

    companion object {

        fun addDrawertoggle(activity: Activity, toolbar: Toolbar, resources: Resources) {

            val drawerLayout: DrawerLayout = activity.findViewById(R.id.drawer_layout)
            val toggle = ActionBarDrawerToggle(
                    activity,
                    drawerLayout,
                    toolbar,
                    R.string.common_open_on_phone,
                    R.string.common_open_on_phone)

            // With the drawer indicator off, the toggle shows the home-as-up drawable instead, and
            // toolbar navigation clicks go to the listener below, which opens or closes the start
            // drawer itself.
            toggle.isDrawerIndicatorEnabled = false

            toggle.setToolbarNavigationClickListener {

                if (drawerLayout.isDrawerOpen(Gravity.START)) {

                    drawerLayout.closeDrawer(Gravity.START)

                } else {

                    drawerLayout.openDrawer(Gravity.START)

                }

            }

            // Sets the right icon immediately rather than waiting for the first broadcast.
            updateDrawable(activity, resources, toggle, drawerLayout)

            val broadcastReceiver = object: BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {

                    updateDrawable(activity, resources, toggle, drawerLayout)

                }

            }

            // Any component in this process that sends "notificationChange" triggers a refresh, until
            // the toolbar leaves its window.
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, IntentFilter("notificationChange"))
            BroadcastUtils.unregisterOnDetach(toolbar, broadcastReceiver)

        }

        private fun updateDrawable(activity: Activity, resources: Resources, toggle: ActionBarDrawerToggle, drawerLayout: DrawerLayout) {

            // The activity must be a MainActivity, or this cast throws; its areThereNotifications
            // picks which of the two icons to use.
            val drawable: Drawable =

                    if ((activity as MainActivity).areThereNotifications()) {

                        resources.getDrawable(R.drawable.ic_main_nav_hamburger_notification)

                    } else {

                        resources.getDrawable(R.drawable.ic_main_nav_hamburger)

                    }

            // fixed bounds for the hamburger icon
            drawable.setBounds(0, 0, 27, 19)
            toggle.setHomeAsUpIndicator(drawable)

            // Adding the toggle as a drawer listener and syncing keeps its state in step with
            // whether the drawer is open.
            drawerLayout.addDrawerListener(toggle)
            toggle.syncState()

        }

        fun addCustomBackArrow(supportActionBar: ActionBar?, resources: Resources) {

            val drawable = resources.getDrawable(R.drawable.ic_chevron_left)
            // The back chevron is bounded to a 10x10 pixel box; with a null action bar nothing is
            // set.
            drawable.setBounds(0, 0, 10, 10)

            supportActionBar?.setHomeAsUpIndicator(drawable)

        }

    }

}
