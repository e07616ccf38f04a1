/*
 * Handles choices from the attachment popup menu by launching an image-capture intent or an
 * image-picker intent. Each intent is started only if the package manager resolves an activity for
 * it. The camera path has the fragment create a file, puts that file's content URI in
 * EXTRA_OUTPUT, sets the fragment's returningFromCamera flag and starts the camera. The gallery
 * path starts an ACTION_GET_CONTENT picker. Each path is started with its own request code from
 * ConversationActivityFragment, so the result can be told apart when it comes back.
 */
package com.rennotec.messaging.compose

import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import com.rennotec.logging.Logger.log

class AttachmentOptionsMenuListener(
    private val cameraId: Int, private val galleryId: Int,
    private val fragment: ConversationActivityFragment,
    private val attachmentView: View
) : PopupMenu.OnMenuItemClickListener {
    /**
     * Compares the clicked id with the two ids given at construction, and any other id does
     * nothing. It returns true for every item, so the click counts as handled even if no activity
     * could be launched.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == cameraId) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(fragment.requireActivity().packageManager)
                ?.also {
                    log(Log.INFO, "Conversation", "Starting Camera via Intent")
                    // The file is created only after resolution succeeds, so no empty image file
                    // is made when there is no camera app.
                    val photoFile = fragment.createImageFile()
                    // With EXTRA_OUTPUT set, the camera writes the full image to this URI.
                    // FileProvider.getUriForFile throws IllegalArgumentException if the authority
                    // is not a declared provider or the file lies outside its configured paths.
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                            fragment.requireContext(),
                            "com.rennotec.fileprovider",
                            photoFile
                        )
                    )
                    // The flag is set before the launch, so it is already true by the time any
                    // result comes back.
                    fragment.returningFromCamera = true
                    // startActivityFromFragment sends the result to this fragment's
                    // onActivityResult with the given request code.
                    fragment.requireActivity()
                        .startActivityFromFragment(
                            fragment,
                            takePictureIntent,
                            ConversationActivityFragment.receiveAttachmentFromCameraRequestCode
                        )
                } ?: run {
                // When no camera activity exists, this is only logged and the user sees nothing.
                log(Log.ERROR, "Conversation", "Could not start Camera via Intent!")
            }
        } else if (item.itemId == galleryId) {
            val getImageIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
            }
            // Ensure that there's a gallery activity to handle the intent
            getImageIntent.resolveActivity(fragment.requireActivity().packageManager)
                ?.also {
                    log(Log.INFO, "Conversation", "Starting Gallery via Intent")
                    fragment.requireActivity()
                        .startActivityFromFragment(fragment, getImageIntent, ConversationActivityFragment.receiveAttachmentFromGalleryRequestCode)
                } ?: run {
                log(Log.ERROR, "Conversation", "Could not start Gallery via Intent!")
            }
        }
        return true
    }
}
