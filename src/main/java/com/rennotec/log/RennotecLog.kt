/*
 * Sends only msg to the Crashlytics log; priority and tag are ignored.
 */
package com.rennotec.log

import com.crashlytics.android.Crashlytics

class RennotecLog {
    companion object {
        fun log(priority: Int, tag: String, msg: String?) {
            Crashlytics.log(msg)
        }
    }
}
