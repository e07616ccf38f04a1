/*
 * Sets up a toolbar's navigation button to open and close the start-side drawer of a MainActivity.
 * The button shows a hamburger icon that switches to a badged variant when the activity reports
 * unread badges. setupDrawer wires the toggle, its click listener and a local receiver for
 * notificationChange broadcasts. Each of these broadcasts redraws the icon through
 * applyHamburgerIcon. setBackChevron works on its own and replaces the home indicator with a left
 * chevron.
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
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rennotec.MainActivity
import com.rennotec.R

class NavDrawerSetup {

    companion object DrawerHelper {

        // Shows the hamburger icon, with a badge variant when there are pending notifications
        private fun applyHamburgerIcon(activity: Activity, resources: Resources, hamburger: ActionBarDrawerToggle, layout: DrawerLayout) {
            val drawable: Drawable
            drawable = if ((activity as MainActivity).hasUnreadBadges()) resources.getDrawable(R.drawable.ic_main_nav_hamburger_notification) else resources.getDrawable(R.drawable.ic_main_nav_hamburger)
            drawable.setBounds(0, 0, 27, 19)
            hamburger.setHomeAsUpIndicator(drawable)
            layout.addDrawerListener(hamburger)
            hamburger.syncState()
        }

        /**
         * The chevron gets fixed 10 by 10 bounds. A null ActionBar leaves everything unchanged.
         */
        fun setBackChevron(actionBar: ActionBar?, resources: Resources) {
            val drawable = resources.getDrawable(R.drawable.ic_chevron_left)
            drawable.setBounds(0, 0, 10, 10)
            actionBar?.setHomeAsUpIndicator(drawable)
        }

        fun setupDrawer(activity: Activity, toolbar: Toolbar, resources: Resources) {
            // Without a drawer_layout view nothing is set up and no receiver is registered. The
            // receiver is unregistered when the toolbar leaves its window.
            val layout = activity.findViewById<DrawerLayout?>(R.id.drawer_layout)
            if (layout != null) {
                // The same string resource serves as both the open and the close description.
                val hamburger = ActionBarDrawerToggle(activity, layout, toolbar, R.string.common_open_on_phone, R.string.common_open_on_phone)
                // With the drawer indicator disabled, the toggle shows the drawable set through
                // setHomeAsUpIndicator. Navigation clicks then go to the listener set on the next
                // line, not to the toggle's own handling.
                hamburger.setDrawerIndicatorEnabled(false)
                hamburger.setToolbarNavigationClickListener(DrawerToggleClickListener(activity, layout, toolbar, resources))
                applyHamburgerIcon(activity, resources, hamburger, layout)
                val notificationReceiver = NotificationChangeReceiver(hamburger, activity, layout, toolbar, resources)
                LocalBroadcastManager.getInstance(activity).registerReceiver(notificationReceiver, IntentFilter("notificationChange"))
                BroadcastUtils.unregisterOnDetach(toolbar, notificationReceiver)
            }
        }

        // Toggles the drawer open or closed from the toolbar navigation button
        internal class DrawerToggleClickListener(activity: Activity, private val layout: DrawerLayout, toolbar: Toolbar, resources: Resources) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Gravity.START follows layout direction, so in right-to-left layouts this is the
                // right-hand drawer.
                if (layout.isDrawerOpen(Gravity.START)) {
                    layout.closeDrawer(Gravity.START)
                } else {
                    layout.openDrawer(Gravity.START)
                }
            }

        }

        // Refreshes the hamburger icon whenever the notification state changes
        private class NotificationChangeReceiver(private val toggle: ActionBarDrawerToggle, private val activity: Activity, private val layout: DrawerLayout, toolbar: Toolbar, private val resources: Resources) : BroadcastReceiver() {
            /**
             * Re-reads hasUnreadBadges through applyHamburgerIcon, so the icon matches whatever
             * state the activity reports when the broadcast arrives.
             */
            override fun onReceive(context: Context, intent: Intent) {
                DrawerHelper.applyHamburgerIcon(activity, resources, toggle, layout)
            }

        }

    }
}
