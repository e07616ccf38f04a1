package com.rennotec.call.analytics

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Click listener for the call history info button; acts on the right-hand drawer.
 */
internal class OpenDrawerClickListener(
        private val drawerLayout: DrawerLayout
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The clicked view is ignored. Every click passes the same Gravity.RIGHT side.
        drawerLayout.openDrawer(Gravity.RIGHT)
    }
}
