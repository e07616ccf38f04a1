package com.rennotec.messaging.compose

import android.util.Log
import com.rennotec.data.ConversationMessage
import com.rennotec.logging.Logger.log
import com.rennotec.api.model.MessageThread
import com.rennotec.api.model.OutBoundMessage
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SentMessageConsumer(private val callable: SendMessageCallable) : Consumer<OutBoundMessage> {
    override fun accept(outBoundMessage: OutBoundMessage) {
        // This is code to handle what happens when an attempt to send a message succeeds.
        // Start by resetting the state of the outbound message preview.
        callable.fragment.enableRemovingAttachment()
        callable.fragment.hideProgressSendingMessage()
        // The preview is reset before the sent messages are shown, so no attachment stays queued
        // for the next send.
        callable.fragment.removeAttachment()
        // Map threadMessage to the corresponding conversationMessage and display
        val filteredMessages = mutableListOf<ConversationMessage>()
        for (threadMessage in outBoundMessage.sentMessages) {
            log(Log.INFO, "Conversation", "Message sent successfully, loading sent message")
            val conversationMessage =
                callable.fragment.prepareThreadMessageForDisplay(threadMessage)
            // One sent message may give zero or more display messages after filtering, hence
            // addAll.
            filteredMessages.addAll(callable.fragment.filterDisplayedMessages(conversationMessage))
        }
        for (filteredMessage in filteredMessages) {
            // Each call puts its message ahead of the ones added before it, and the second
            // argument scrolls the list to it.
            callable.fragment.messagesAdapter?.addToStart(filteredMessage, true)
        }
        // If the Thread does not yet exist, we will need to create at this point
        // and then subsequently associate it with this fragment
        if (callable.fragment.currentThread == null) {
            log(Log.INFO, "Conversation", "Creating Thread in localDB since it did not exist")
            // threadId, recipientPhoneNumber and rennotecNumberForSender must be set by now, or
            // the !! throws. last() throws NoSuchElementException if sentMessages is empty.
            val newThread =
                MessageThread(
                    callable.fragment.threadId!!,
                    callable.fragment.recipientPhoneNumber!!,
                    callable.fragment.rennotecNumberForSender!!,
                    outBoundMessage.sentMessages.last().createdAt,
                    outBoundMessage.sentMessages.last(),
                    outBoundMessage.sentMessages.last().hasAttachments()
                )
            // currentThread is set only after the upsert succeeds, on the main thread. Until then
            // another send takes this path again, and the upsert simply replaces the row.
            Single
                .fromCallable { callable.appContext.database.threadDao().insert(newThread) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        log(Log.INFO, "Conversation", "Thread created in localDB")
                        callable.fragment.currentThread = newThread
                        // Re-render the options menu now that the thread exists.
                        callable.fragment.activity?.invalidateOptionsMenu()
                    },
                    { throwable ->
                        log(Log.INFO, "Conversation", "Error inserting thread into localDB")
                        log(Log.ERROR, "Conversation", throwable.toString())
                    }
                )
        }
        // If called when message successfully created on an existing thread
        else {
            log(
                Log.INFO,
                "Conversation",
                "Thread already exists in localDB, skipping creation"
            )
            // update the current thread with the data from the new message and then persist the
            // change to localDB
            outBoundMessage?.sentMessages?.last()?.let {
                // Memory is updated before the database write, so it keeps the new values even if
                // the write fails.
                callable.fragment.lastMessage =
                    ConversationMessage(
                        outBoundMessage.sentMessages.last()
                    )
                callable.fragment.currentThread?.lastMessage =
                    outBoundMessage.sentMessages.last()
                callable.fragment.currentThread?.lastMessageAt =
                    outBoundMessage.sentMessages.last().updatedAt
                callable.fragment.currentThread?.lastMessageHasAttachment =
                    outBoundMessage.sentMessages.last().hasAttachments()
                Single
                    .fromCallable {
                        // currentThread is read when the callable runs on the computation thread.
                        // If it is null by then, the !! throws and the error callback logs it.
                        callable.appContext.database
                            .threadDao()
                            .update(callable.fragment.currentThread!!)
                    }
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            log(Log.INFO, "Conversation", "Updated Thread in localDB")
                        },
                        { throwable ->
                            log(Log.INFO, "Conversation", "Error updating Thread in localDB")
                            log(Log.ERROR, "Conversation", throwable.toString())
                        }
                    )
            }
        }
    }
}
