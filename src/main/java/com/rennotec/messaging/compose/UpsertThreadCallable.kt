/*
 * Inserts the given thread through the application's thread DAO when called; with no fragment
 * activity, or an application that isn't RennotecApplication, it returns null without inserting.
 */
package com.rennotec.messaging.compose

import com.rennotec.RennotecApplication
import com.rennotec.api.model.MessageThread
import java.util.concurrent.Callable

class UpsertThreadCallable(private val threadToUpdate: MessageThread,
                           private val fragment: ConversationActivityFragment) : Callable<Unit?> {

    override fun call(): Unit? {
        return (fragment.activity?.application as? RennotecApplication)?.database
                ?.threadDao()?.insert(threadToUpdate)
    }
}
