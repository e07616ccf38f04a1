/*
 * Shows one stored image attachment of a message thread in a zoomable view and lets the user save
 * it to public storage or share it with another app. newInstance puts the thread and attachment
 * ids into the argument bundle, and onCreate reads them back. onResume then looks up the stored
 * file for that thread and loads it with the application's Picasso. A missing file or a failed
 * load sets attachmentHadError, and after that the save and share menu actions only show an error
 * snackbar. Both actions copy the file into the public directory first; if write-storage
 * permission is missing they request it and carry on in onRequestPermissionsResult.
 */
package com.rennotec.attachments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import io.getstream.photoview.PhotoView
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Callback
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.StringListener
import com.rennotec.logging.Logger
import com.rennotec.messaging.receivers.TextMessageNotifier
import com.rennotec.permission.PermissionHelper
import com.rennotec.util.FileUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * The hosting activity must implement OnViewNewMessageListener; onAttach throws otherwise. As a
 * StringListener the fragment also gets thread ids of incoming messages.
 */
class AttachmentDisplay : Fragment(), StringListener {

    /**
     * Both ids stay null unless the fragment was created with arguments. While either is null,
     * onResume loads nothing and the menu actions do nothing.
     */
    private var threadId: String? = null
    private var attachmentId: String? = null
    /**
     * Assigned in onCreateView. The resize and snackbar helpers use it, so they may run only after
     * the view exists.
     */
    private lateinit var attachmentView: PhotoView
    /**
     * Held only between onAttach and onDetach, so a snackbar action tapped after detach does
     * nothing.
     */
    private var viewNewMessageListener: OnViewNewMessageListener? = null
    /**
     * Set when no file is found or Picasso reports an error, and never reset here. Once it is
     * true, save and share stay blocked for this fragment instance.
     */
    private var attachmentHadError = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.log(Log.VERBOSE, TAG, "onCreate")
        // arguments is null when the fragment is built without newInstance, and then both ids keep
        // their null default.
        arguments?.let {
            threadId = it.getString(ARG_THREAD_ID)
            attachmentId = it.getString(ARG_ATTACHMENT_ID)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        Logger.log(Log.VERBOSE, TAG, "onCreateView")

        val view = inflater.inflate(R.layout.fragment_attachment_display, container, false)
        attachmentView = view.findViewById(R.id.largeAttachmentView)

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true)

        return view
    }

    override fun onAttach(context: Context) {
        Logger.log(Log.VERBOSE, TAG, "onAttach")
        super.onAttach(context)
        if (context is OnViewNewMessageListener) {
            viewNewMessageListener = context
        } else {
            throw RuntimeException("$context must implement OnViewNeMessageListener")
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the file is searched for and loaded again each time the
        // fragment comes back to the foreground.
        threadId?.let { thId ->

            attachmentId?.let { attId ->

                val attachmentMetadata = AttachmentMetadata(attId)
                val application = requireActivity().application as RennotecApplication
                val picasso = application.picasso

                // The directory path is attachmentsDir joined directly to the thread id with no
                // separator added. attachmentsDir must therefore end with a separator for the path
                // to name a per-thread subdirectory.
                FileUtils.findFileWithName(
                        application.attachmentsDir + thId,
                        attachmentMetadata.storageName
                ).let { files ->

                    if (files != null && files.isNotEmpty()) {

                        // With several matches only the first is shown;
                        // copyAttachmentToPublicStorage also takes the first result of the same
                        // search.
                        if (files.size > 1) {
                            Logger.log(
                                    Log.INFO,
                                    TAG,
                                    "Found multiple attachments to display, displaying the first"
                            )
                        }
                        // On failure Picasso puts the error drawable into the view and then calls
                        // onError.
                        picasso
                                .load(files.first())
                                .error(R.drawable.baseline_error_outline_black_48)
                                .into(attachmentView, object : Callback {
                                    override fun onSuccess() {
                                        Logger.log(Log.INFO, TAG, "Loaded image")
                                    }

                                    // Marks the error so that the menu actions refuse to save or
                                    // share, and shrinks the view so the error icon is not
                                    // stretched.
                                    override fun onError(e: Exception) {
                                        Logger.log(Log.ERROR, TAG, "Failed to load image")
                                        attachmentHadError = true
                                        resizeAttachmentViewForError()
                                        attachmentCouldNotBeLoaded()
                                    }
                                })
                    } else {
                        Logger.log(Log.INFO, TAG, "Found no attachments to display")

                        // The view is disabled and shrunk before the placeholder icon is loaded
                        // into it.
                        attachmentView.isEnabled = false
                        resizeAttachmentViewForError()
                        attachmentHadError = true
                        picasso
                                .load(R.drawable.baseline_error_outline_black_48)
                                .into(attachmentView)
                        attachmentMissingError()

                    }
                }

            }

        }

    }

    override fun onDetach() {
        Logger.log(Log.VERBOSE, TAG, "onDetach")
        viewNewMessageListener = null
        super.onDetach()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Logger.log(Log.VERBOSE, TAG, "onCreateOptionsMenu")
        inflater.inflate(R.menu.menu_attachment_display, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        Logger.log(Log.VERBOSE, TAG, "onPrepareOptionsMenu")
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * The superclass result is returned in every case, even after a save or share was handled
     * here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        Logger.log(Log.VERBOSE, TAG, "onOptionsItemSelected")

        threadId?.let { thId ->

            attachmentId?.let { attId ->

                // Handle item selection
                when (item.itemId) {
                    R.id.action_save_attachment -> {
                        Logger.log(
                                Log.VERBOSE,
                                TAG,
                                "User would like to save the image!"
                        )
                        // Once a load error has been recorded, no copy is attempted.
                        if (attachmentHadError) {
                            failedToSaveAttachmentToDevice()
                        } else {

                            // If WRITE_EXTERNAL_STORAGE is already granted, the save runs now.
                            // Otherwise a request is made and the save continues in
                            // onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(
                                            requireActivity(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ) == PackageManager.PERMISSION_GRANTED) {

                                saveAttachment(thId, attId)

                            } else {

                                requestWriteExternalStoragePermSave()

                            }
                        }

                    }

                    R.id.action_share_attachment -> {
                        Logger.log(
                                Log.VERBOSE,
                                TAG,
                                "User would like to share the image!"
                        )
                        // Mirrors the save branch: an error blocks sharing, a granted permission
                        // shares now, and a missing one triggers a request.
                        if (attachmentHadError) {
                            couldNotMakeAttachmentAvailableToShare()
                        } else {
                            if (ContextCompat.checkSelfPermission(
                                            requireActivity(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ) == PackageManager.PERMISSION_GRANTED) {

                                shareAttachment(thId, attId)

                            } else {

                                requestWriteExternalStoragePermShare()

                            }
                        }

                    }
                }

            }

        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets width and height to ERROR_IMAGE_SIZE in layout pixels, a fixed 200 by 200 square.
     * Nothing here restores the original size.
     */
    internal fun resizeAttachmentViewForError() {
        val layoutParams = attachmentView.layoutParams
        layoutParams.width = ERROR_IMAGE_SIZE
        layoutParams.height = ERROR_IMAGE_SIZE
        attachmentView.layoutParams = layoutParams
    }

    /**
     * The steps run in order: copy, gallery scan, then success snackbar. A null from the copy
     * means no stored file was found, and the failure snackbar is shown.
     */
    private fun saveAttachment(
            threadIdOfAttachment: String,
            attachmentId: String
    ) {
        Logger.log(Log.VERBOSE, TAG, "Saving attachment to local public storage")
        copyAttachmentToPublicStorage(threadIdOfAttachment, attachmentId)?.let { file ->
            Logger.log(Log.INFO, TAG, "Saved attachment to: ${file.absolutePath}")
            addImageToDeviceGallery(file)
            attachmentSavedToDevice()
        } ?: run {
            Logger.log(
                    Log.ERROR,
                    TAG,
                    "Could not save attachment to local device in public storage!"
            )
            failedToSaveAttachmentToDevice()
        }

    }

    /**
     * No permission check happens here; both callers check or request WRITE_EXTERNAL_STORAGE
     * before calling this.
     */
    private fun shareAttachment(
            threadIdOfAttachment: String,
            attachmentId: String
    ) {

        copyAttachmentToPublicStorage(threadIdOfAttachment, attachmentId)?.let { file ->

            startShareSheetWithAttachment(file)

        } ?: run {

            couldNotMakeAttachmentAvailableToShare()

        }

    }

    /**
     * Must call copyAttachmentToPublicStorage to get File publicFile
     */
    private fun startShareSheetWithAttachment(publicFile: File) {
        val application = requireActivity().application as RennotecApplication
        // Sends a content URI from FileProvider rather than a file URI, with read permission
        // granted through the intent flag. getUriForFile throws IllegalArgumentException if the
        // authority or the provider's configured paths do not cover the public directory.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val fileURI = FileProvider.getUriForFile(
                requireContext(),
                "com.rennotec.fileprovider",
                publicFile
        )
        application.grantUriPermission("*", fileURI, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_STREAM, fileURI)
        // The type is derived from the extension. For example, "png" maps to "image/png", while an
        // unknown or empty extension gives null and falls back to "image/jpeg".
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                publicFile.extension
        )
        if (mimeType != null) {
            intent.type = mimeType
        } else {
            intent.type = "image/jpeg"
        }
        // A chooser is used, so the user picks the target app each time.
        startActivity(Intent.createChooser(intent, "Share Image"))
    }

    /**
     * Returns the copy, or null when the search returns null. The copy is named from the
     * attachment id plus the stored file's extension. For example, id "abc" and stored file
     * "x.png" give "<public dir>/abc.png".
     */
    private fun copyAttachmentToPublicStorage(
            threadIdOfAttachment: String,
            attachmentIdToShare: String
    ): File? {

        val application = requireActivity().application as RennotecApplication

        val predefinedRennotecDirectory = application.rennotecPublicDir
        Logger.log(
                Log.INFO,
                TAG,
                "Attachment will be copied to directory: $predefinedRennotecDirectory"
        )

        val attachmentMetadata = AttachmentMetadata(attachmentIdToShare)

        FileUtils.findFileWithName(
                "${application.attachmentsDir}$threadIdOfAttachment",
                attachmentMetadata.storageName
        )?.let { files ->

            files.first()?.let { file ->
                val path =
                        "${predefinedRennotecDirectory.path}${File.separator}$attachmentIdToShare.${file.extension}"

                // overwrite is true, so saving or sharing the same attachment again replaces the
                // earlier copy instead of failing.
                val copiedFile = file.copyTo(File(path), true)

                Logger.log(Log.INFO, TAG, "Copied attachment to path: $copiedFile")

                return copiedFile

            }
        }

        return null

    }

    private fun addImageToDeviceGallery(publicFile: File) {
        Logger.log(Log.INFO, TAG, "Adding Image to Device Gallery")

        // A media-scanner broadcast for the copied file lets the gallery index it.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = Uri.fromFile(publicFile)
        // context is null after detach, and then no broadcast is sent.
        context?.sendBroadcast(mediaScanIntent)

        Logger.log(
                Log.INFO,
                TAG,
                "Media Scanner Broadcast sent! Image should be in Gallery now."
        )
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        Logger.log(
                Log.INFO,
                TAG,
                "onRequestPermissionsResult called with requestCode: $requestCode, permissions: $permissions, and grantResults: $grantResults"
        )

        // A grant counts only if there is exactly one result and it is granted. An empty result
        // array, such as from a cancelled request, is handled the same as a denial.
        if (grantResults.size == 1 && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
            threadId?.let { thId ->
                attachmentId?.let { attId ->
                    when (requestCode) {
                        // Request code 4 resumes the save and 5 resumes the share. A grant with
                        // any other code does nothing.
                        4 -> {
                            Logger.log(
                                    Log.INFO,
                                    TAG,
                                    "continuing with saving attachment to public storage"
                            )
                            saveAttachment(thId, attId)
                        }
                        5 -> {
                            Logger.log(
                                    Log.INFO,
                                    TAG,
                                    "continuing with sharing attachment with another app"
                            )
                            shareAttachment(thId, attId)
                        }
                    }
                }
            }
        } else {
            permissionsNotGranted()
        }

    }

    private fun requestWriteExternalStoragePermSave() {
        // When the platform says a rationale should be shown, a dialog explains the need first,
        // and its OK button makes the request. Otherwise the request is made directly. In both
        // cases the result arrives in onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The callable builds and shows the dialog on the main thread. The Single succeeds as
            // soon as show returns, not when the user answers.
            Single.fromCallable {
                val builder = AlertDialog.Builder(activity!!)
                builder.setMessage(getString(R.string.requestWriteExternalStoragePermission))
                builder.setTitle(getString(R.string.requestWriteExternalStoragePermissionTitle))
                builder.setPositiveButton(R.string.ok)
                { _, _ ->
                    PermissionHelper.companion.requestWriteStoragePermission(this@AttachmentDisplay)
                }
                builder.create().show()
            }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.log(Log.INFO, TAG, "Success")
                    }, { error ->
                        Logger.log(
                                Log.ERROR,
                                TAG,
                                "Error while requesting permission to write external storage"
                        )
                        Logger.log(Log.ERROR, TAG, error.toString())
                    })
        } else {
            // No explanation needed; request the permission
            PermissionHelper.companion.requestWriteStoragePermission(this)
        }
    }

    private fun requestWriteExternalStoragePermShare() {
        // Same flow as the save request, except that the request goes through
        // requestWriteStorageForFragment.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Single.fromCallable {
                val builder = AlertDialog.Builder(activity!!)
                builder.setMessage(getString(R.string.requestWriteExternalStoragePermission))
                builder.setTitle(getString(R.string.requestWriteExternalStoragePermissionTitle))
                builder.setPositiveButton(R.string.ok)
                { _, _ ->
                    PermissionHelper.companion.requestWriteStorageForFragment(this@AttachmentDisplay)
                }
                builder.create().show()
            }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.log(Log.INFO, TAG, "Success")
                    }, { error ->
                        Logger.log(
                                Log.ERROR,
                                TAG,
                                "Error while requesting permission to write external storage"
                        )
                        Logger.log(Log.ERROR, TAG, error.toString())
                    })
        } else {
            // No explanation needed; request the permission
            PermissionHelper.companion.requestWriteStorageForFragment(this)
        }
    }

    /**
     * Like the other snackbar helpers, this is anchored to attachmentView, so it needs the view to
     * exist.
     */
    private fun permissionsNotGranted() {
        Snackbar.make(
                attachmentView,
                getString(R.string.externalStoragePermissionDenied),
                Snackbar.LENGTH_LONG
        )
                .show()

    }

    private fun couldNotMakeAttachmentAvailableToShare() {
        Snackbar.make(
                attachmentView,
                getString(R.string.couldNotMakeAttachmentAvailableToShare),
                Snackbar.LENGTH_LONG
        )
                .show()
    }

    private fun failedToSaveAttachmentToDevice() {
        Snackbar.make(attachmentView, getString(R.string.couldNotSavePhotoToDevice), Snackbar.LENGTH_LONG)
                .show()
    }

    private fun attachmentSavedToDevice() {
        Snackbar.make(attachmentView, getString(R.string.photoSavedToDevice), Snackbar.LENGTH_LONG)
                .show()
    }

    /**
     * The View action forwards to the hosting activity through the listener; it does nothing once
     * the listener has been cleared.
     */
    private fun newMessageInThread() {
        Snackbar.make(
                attachmentView,
                getString(R.string.newMessageInCurrentThread),
                Snackbar.LENGTH_LONG
        )
                .setAction(getString(R.string.view)) {
                    viewNewMessageListener?.onViewNewMessage()
                }
                .show()
    }

    private fun attachmentMissingError() {
        Snackbar.make(attachmentView, getString(R.string.attachmentUnavailable), Snackbar.LENGTH_LONG)
                .show()
    }

    /**
     * Also called from the Picasso error callback in onResume after the view has been shrunk.
     */
    internal fun attachmentCouldNotBeLoaded() {
        Snackbar.make(attachmentView, getString(R.string.viewAttachmentControlPanel), Snackbar.LENGTH_LONG)
                .show()
    }

    /**
     * A message for the thread on screen gets a snackbar here. A message for any other thread
     * becomes a system notification. requireActivity throws if the fragment is not attached.
     */
    override fun onStringReceived(threadIdNotificationIsFor: String) {
        Logger.log(Log.INFO, TAG, "onStringReceived")
        // A null threadId never equals the incoming id, so without arguments every message becomes
        // a notification.
        if (threadIdNotificationIsFor == threadId) {
            newMessageInThread()
        } else {
            val activity = requireActivity()
            TextMessageNotifier.showTextMessageNotification(activity, threadIdNotificationIsFor)
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnViewNewMessageListener {
        fun onViewNewMessage()
    }

    companion object {
        private const val TAG = "AttachmentDisplay"
        private const val ERROR_IMAGE_SIZE = 200
        private const val ARG_THREAD_ID = "ThreadId"
        private const val ARG_ATTACHMENT_ID = "AttachmentId"

        /**
         * Stores both ids under the argument keys that onCreate reads, so the ids come back when
         * the fragment is recreated from its arguments.
         */
        @JvmStatic
        fun newInstance(threadId: String, attachmentId: String): AttachmentDisplay {
            val fragment = AttachmentDisplay()
            val args = Bundle()
            args.putString(ARG_THREAD_ID, threadId)
            args.putString(ARG_ATTACHMENT_ID, attachmentId)
            fragment.arguments = args
            return fragment
        }
    }
}
