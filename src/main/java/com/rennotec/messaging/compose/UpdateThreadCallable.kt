package com.rennotec.messaging.compose

import com.rennotec.RennotecApplication
import java.util.concurrent.Callable

class UpdateThreadCallable(private val fragment: ConversationActivityFragment) :
        Callable<Unit?> {

    /**
     * Returns null without writing when the fragment has no activity or the application isn't a
     * RennotecApplication.
     */
    override fun call(): Unit? {
        return (fragment.activity?.application as? RennotecApplication)?.database
                ?.threadDao()?.update(fragment.currentThread!!)
    }
}
