/*
 * Runs the actions offered for one phone number on a call options screen: adding it to contacts,
 * calling it, blocking or unblocking it, and opening or starting its text thread. Each action uses
 * the fragment, log tag and number passed at construction. The contact actions fire system insert
 * intents, while calls, block changes and thread lookups are Rx streams collected in one composite
 * disposable. Block and unblock first check edit permission and that the number parses, then write
 * the outcome into the caller's status TextView. dispose() should be called when the host goes
 * away so that pending streams, including those of the call helper, are cancelled.
 */
package com.rennotec.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.contacts.Contact
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.data.UserPermissionsDataManager
import com.rennotec.logging.Logger
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Helper class to manage common 'Actions' that can be taken for a call.
 * This will provide the logic for all of the buttons/row items that
 * are available when viewing call options.
 */
class CallActionHandler(
  private val fragment: Fragment,
  private val logTag: String,
  private val phoneNumber: String
) {
  /**
   * requireActivity and requireContext throw if the fragment is not attached, so the handler must
   * be created while the fragment is added to an activity.
   */
  private val activity: FragmentActivity = fragment.requireActivity()
  private val context: Context = fragment.requireContext()

  private val userSettings =
    PreferencesStore(activity.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE))

  private val callManager = PhoneCallHelper(fragment, logTag)

  /**
   * Holds every subscription this handler starts; once dispose() has run, anything added later is
   * disposed at once.
   */
  private val disposables = CompositeDisposable()

  fun addToExistingContact() {
    Logger.log(Log.INFO, logTag, "Add to existing contact")
    // ACTION_INSERT_OR_EDIT lets the user pick an existing contact, to which the number is added
    // as a phone entry.
    val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
    intent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber)
    activity.startActivity(intent)
  }

  fun blockNumber(blockedStatus: TextView) {
    // Checks run in order: edit permission first, then a parseable number; a null parse result is
    // treated as an anonymous caller and no block request is made.
    if (UserPermissionsDataManager.getInstance(context).hasEditPermission()) {
      if ((activity.application as RennotecApplication).parsePhoneNumber(phoneNumber) != null) {
        BlockedNumberDataManager.getInstance(context)
            .blockNumber(phoneNumber)
            .subscribe({
                         // On success the snackbar is shown and the passed status view is
                         // relabelled as blocked; on failure an alert is shown and the label is
                         // left unchanged.
                         activity.showSnackbarLong(R.string.blocked_number_message)
                         val blockedString = activity.resources?.getString(R.string.blocked)
                         blockedStatus.text = blockedString
                       }, {
                         activity.displayAlert(
                             R.string.general_error_title,
                             R.string.unsuccessful_block_error_message
                         )
                       })
            .addTo(disposables)
      } else {
        showAnonymousCallerError()
      }
    } else {
      // Passing true marks this as a block attempt, so the snackbar's retry leads back to
      // blockNumber.
      showPermissionSnackbar(true, blockedStatus)
    }
  }

  /**
   * Places a call to the selected number
   */
  fun placeCall() {
    // Results are only logged; this handler shows the user no message on success or failure.
    callManager.createCall(phoneNumber)
        .subscribe({ Logger.log(Log.INFO, logTag, "successful call") }, {
          Logger.log(Log.ERROR, logTag, it.message ?: "error when calling")
        })
        .addTo(disposables)
  }

  fun createNewContact() {
    Logger.log(Log.INFO, logTag, "Create a new contact")
    val intent = Intent(Intent.ACTION_INSERT)
    // Unlike the existing-contact path, this opens a new raw contact form with the number
    // prefilled as both phone and name.
    intent.type = ContactsContract.RawContacts.CONTENT_TYPE
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber)
    intent.putExtra(ContactsContract.Intents.Insert.NAME, phoneNumber)
    activity.startActivity(intent)
  }

  fun dispose() {
    // The call helper's own subscriptions are disposed as well, since the streams from placeCall
    // are created there.
    callManager.disposables.dispose()
    disposables.dispose()
  }

  /**
   * Opens the message thread with this number, or starts a new one if none exists.
   *
   * @param contact The contact object that is used in this message.
   */
  fun openMessageThread(contact: Contact?) {
    // get saved text number from preferences first
    val myAuthor = userSettings.getOutgoingTextRennotecNumber()
    // Without a saved outgoing number no lookup is made, and the user is offered the setup action
    // instead.
    if (myAuthor != null) {
      // create threadInfo string
      val threadInfo = "$myAuthor-$phoneNumber"

      // use thread info to query data base for existing threads
      Logger.log(Log.INFO, logTag, "Looking for a Thread with ID = $threadInfo")
      // In RxJava 2 a null from the callable becomes an error, so a missing thread, a missing
      // database or a failed query all fall through to the new-thread branch below.
      Single.fromCallable {
        (activity.application as? RennotecApplication)?.database?.threadDao()?.findByConversationId(threadInfo)
      }.subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ // existing thread found
                       Logger.log(Log.INFO, logTag, "Found thread, opening for user")
                       val threadIntent: Intent

                       // check for network connection
                       val isNetworkAvailable =
                         (activity.application as RennotecApplication).isNetworkAvailable()

                       // Opening an existing thread requires the network, while starting a new one
                       // in the error branch does not check it.
                       if (isNetworkAvailable) {
                         threadIntent = Intent(context, ComposeOrReplyTextMessageActivity::class.java)
                         threadIntent.putExtra("thread", it)
                         threadIntent.putExtra("contact", contact)
                         // The query finishes asynchronously, so the fragment may have been
                         // detached by then, and starting an activity from a detached fragment
                         // would throw.
                         if (fragment.isAdded) {
                           fragment.startActivity(threadIntent)
                         }
                       } else {
                         showNoInternetError()
                       }
                     },
                     { // no thread found
                       Logger.log(Log.INFO, logTag, "No thread found with ID : $threadInfo")
                       Logger.log(Log.ERROR, logTag, it.toString())
                       val threadIntent = Intent(context, ComposeOrReplyTextMessageActivity::class.java)
                       // With no thread object, the compose screen gets the id, both numbers and
                       // the contact so it can start the thread itself.
                       threadIntent.putExtra("threadInfo", threadInfo)
                       threadIntent.putExtra("author", myAuthor)
                       threadIntent.putExtra("recipient", phoneNumber)
                       threadIntent.putExtra("contact", contact)
                       if (fragment.isAdded) {
                         fragment.startActivity(threadIntent)
                       }
                     })
          .addTo(disposables)
    } else {
      showNoRennotecNumberError(R.string.no_rennotec_text_number_set)
    }
  }

  fun unblockNumber(blockedStatus: TextView) {
    if (UserPermissionsDataManager.getInstance(context).hasEditPermission()) {
      if ((activity.application as RennotecApplication).parsePhoneNumber(phoneNumber) != null) {
        BlockedNumberDataManager.getInstance(context)
            .unblockNumber(phoneNumber)
            .subscribe({
                         val unblockedString = activity.resources?.getString(R.string.unblocked)
                         // This mirrors blockNumber, except that the label is set before the
                         // snackbar is shown.
                         blockedStatus.text = unblockedString
                         activity.showSnackbarLong(R.string.unblocked_number_message)
                       }, {
                         activity.displayAlert(
                             R.string.general_error_title,
                             R.string.unsuccessful_unblock_error_message
                         )
                       })
            .addTo(disposables)
      } else {
        showAnonymousCallerError()
      }
    } else {
      // Passing false makes the snackbar's retry lead back to unblockNumber.
      showPermissionSnackbar(false, blockedStatus)
    }
  }

  private fun updateBlockState(
    isBlocked: Boolean,
    view: TextView
  ) {
    val permissions = UserPermissionsDataManager.getInstance(context)
    // A retry only proceeds when the remote permissions come back non-null and now include edit
    // rights; otherwise the tap does nothing.
    if (permissions.fetchRemotePermissions() != null && permissions.hasEditPermission()) {
      if (isBlocked) {
        blockNumber(view)
      } else {
        unblockNumber(view)
      }
    }
  }

  private fun showAnonymousCallerError() {
    activity.showSnackbarShort(R.string.anonymous_caller_error)
  }

  private fun showNoInternetError() {
    activity.showSnackbarShort(R.string.no_internet_to_send_text)
  }

  private fun showNoRennotecNumberError(messageRes: Int) {
    // Every activity has the content view, whichever screen hosts this handler.
    val snackbarView = activity.findViewById<View>(android.R.id.content)!!
    Snackbar.make(snackbarView, fragment.getString(messageRes), Snackbar.LENGTH_LONG)
        .setAction(R.string.setup) {
          // The setup action hands RESULT_OK with a "Settings" extra to whatever started the host
          // activity and then closes that activity.
          val data = Intent().apply { putExtra("Settings", "Settings") }
          activity.setResult(Activity.RESULT_OK, data)
          activity.finish()
        }
        .show()
  }

  private fun showPermissionSnackbar(
    isBlocked: Boolean,
    view: TextView
  ) {
    // Every activity has the content view, whichever screen hosts this handler.
    val snackbarView = activity.findViewById<View>(android.R.id.content)!!
    Snackbar.make(
        snackbarView,
        fragment.getString(R.string.insufficient_permissions_to_block),
        Snackbar.LENGTH_LONG
    ).setAction(fragment.getString(R.string.retry).uppercase()) {
      updateBlockState(isBlocked, view)
    }.show()
  }
}
