/*
 * Stateless long-click handler for the message list. It logs one info line and ignores which
 * message was pressed, including a null one.
 */
package com.rennotec.messaging.compose

import android.util.Log
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.rennotec.data.ConversationMessage
import com.rennotec.logging.Logger.log

object MessageLongClickListener : MessagesListAdapter.OnMessageLongClickListener<ConversationMessage> {
    override fun onMessageLongClick(message: ConversationMessage?) {
        log(Log.INFO, "Conversation", "Message long clicked on!")
    }
}
