/*
 * Click handler for the attachment preview. A click removes the attachment through the fragment,
 * but only while the preview is visible. Clicks on a hidden preview do nothing.
 */
package com.rennotec.messaging.compose

import android.net.Uri
import android.view.View
import com.stfalcon.chatkit.utils.RoundedImageView
import com.rennotec.RennotecApplication

class AttachmentPreviewClickListener(
    private val preview: RoundedImageView,
    private val fragment: ConversationActivityFragment,
    private val appContext: RennotecApplication,
    private val imageUri: Uri
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (preview.visibility == View.VISIBLE) {
            fragment.removeAttachment()
        }
    }
}
