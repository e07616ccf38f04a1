/*
 * Handles a failed send from SendMessageCallable on the main thread. It logs the error and takes
 * the fragment out of its sending state. Unless the activity is gone or HttpErrors handled the
 * failure as unauthorized, it restores the unsent text and then shows either the
 * attachment-too-large notice or a retry snackbar.
 */
package com.rennotec.messaging.compose

import android.text.SpannableStringBuilder
import android.util.Log.INFO
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.rennotec.R
import com.rennotec.logging.Logger
import com.rennotec.api.model.OutboundMessageRequest
import com.rennotec.util.HttpErrors
import io.reactivex.functions.Consumer

class SendMessageErrorConsumer(private val callable: SendMessageCallable,
                               private val outboundMessage: OutboundMessageRequest)
    : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        Logger.log(INFO, "Error", "Error while sending a text message")
        Logger.log(INFO, "Sending Text", error.toString())
        // These two calls run before the activity check, so the fragment leaves its sending state
        // even when nothing else is shown.
        callable.fragment.enableRemovingAttachment()
        callable.fragment.hideProgressSendingMessage()
        val activity = callable.fragment.activity
        if (activity != null && !HttpErrors.handleUnauthorized(activity,
                        error)) {
            // Put the unsent text back into the input so it can be edited or resent
            if (outboundMessage.messageBody != null) {
                callable.fragment.messageInput?.inputEditText?.text =
                        SpannableStringBuilder(outboundMessage.messageBody)
                // Puts the cursor after the restored text, for example at 5 for hello.
                callable.fragment.messageInput?.inputEditText?.setSelection(
                        outboundMessage.messageBody?.length as Int)
            }
            if (HttpErrors.isValueTooLong(error)) {
                callable.fragment.displayAttachmentTooLargeToSend()
            } else {
                val conversationLayout = callable.fragment.activity?.findViewById<View>(
                        R.id.conversationLayout)!!
                val snackBar = Snackbar.make(conversationLayout,
                        callable.fragment.getString(R.string.text_message_please_try_again),
                        Snackbar.LENGTH_LONG)
                // Retry resubmits only the saved body text, which may be null.
                snackBar.setAction(R.string.retry) { callable.fragment.onSubmit(outboundMessage.messageBody) }
                snackBar.show()
            }
        }
    }
}
