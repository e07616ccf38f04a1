package com.rennotec.view

import android.view.View
import android.widget.TextView

import com.stfalcon.chatkit.messages.MessageHolders
import com.rennotec.R
import com.rennotec.data.ConversationMessage

class OutgoingImageMessageViewHolder(itemView: View) :
    MessageHolders.OutcomingImageMessageViewHolder<ConversationMessage>(
        itemView
    ) {
    private var authorEmail: TextView

    override fun onBind(message: ConversationMessage) {
        super.onBind(message)
        val author = message.user.name
        // A missing or empty name clears the field, so a recycled row shows no earlier author.
        if (!author.isNullOrEmpty()) {
            authorEmail.text = message.user.name
        } else {
            authorEmail.text = ""
        }
    }

    init {
        // The item layout must contain a TextView with id messageAuthorEmail.
        authorEmail = itemView.findViewById(R.id.messageAuthorEmail)
    }
}
