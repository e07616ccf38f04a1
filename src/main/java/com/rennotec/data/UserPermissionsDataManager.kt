/*
 * Caches the signed-in user's permissions: they are fetched from the API by token, stamped with
 * the stored user name, saved through settingDao and read back by that name to answer
 * hasEditPermission. fetchRemotePermissions blocks its caller until the API answers.
 * syncPermissions goes through refreshFromRemote, which skips the call while the last fetch stamp
 * is under 300 seconds old and writes a new stamp only on success. Both paths save through
 * addPermissionToLocalDb, whose database write runs later on GlobalScope, so a read straight after
 * a fetch may not see the new record yet.
 */
package com.rennotec.data

import android.content.Context
import android.util.Log
import com.rennotec.RennotecApplication
import com.rennotec.logging.Logger
import com.rennotec.api.model.UserPermissions
import com.rennotec.util.PreferencesStore
import com.rennotec.util.SingletonHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * One instance per process, obtained through SingletonHolder. Permissions are kept in the app
 * database, keyed by the user name stored in the "RennotecUser" preferences.
 */
internal class UserPermissionsDataManager
private constructor(val context: Context?) {
  // The same pattern both writes and parses the last-fetch stamp, so the two stay compatible.
  private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
  // This is null only when context is null, and both paths that use it with !! return early in
  // that case.
  private val userPreferences: PreferencesStore? =
      context?.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)?.let {
        PreferencesStore(it)
      }

  init {
    Logger.log(Log.INFO, TAG, "init")
  }

  companion object : SingletonHolder<UserPermissionsDataManager, Context>(::UserPermissionsDataManager) {
    private const val TAG = "UserPermissionsDataManager"

  }

  fun fetchRemotePermissions(): UserPermissions? {
    if (context == null || context.applicationContext == null) {
      return null
    }
    var remotePermissions: UserPermissions? = null

    try {
      val application = context.applicationContext as RennotecApplication
      val api = application.apiService
      // blockingFirst holds the calling thread until the first item arrives. An API error surfaces
      // as an exception, which the catch below turns into a null result.
      val apiPermissions =
          api.getUserPermissions(userPreferences!!.userToken)
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.trampoline())
              .blockingFirst()
      val userName = userPreferences.userName
      // The stored user name replaces userId so that findByKey(userName) finds this record
      // later.
      if (userName != null) {
        apiPermissions.userPermissions.userId = userName
      }
      addPermissionToLocalDb(apiPermissions.userPermissions)
      remotePermissions = apiPermissions.userPermissions
    } catch (e: Exception) {
      Logger.log(Log.INFO, TAG, "UserPermissions not found on remote server")
      Logger.log(Log.INFO, TAG, e.toString())
    }

    return remotePermissions
  }

  private fun addPermissionToLocalDb(userPermissions: UserPermissions) {
    Logger.log(Log.DEBUG, TAG, userPermissions.toString())
    try {
      Logger.log(Log.INFO, TAG, "Added UserPermissions to localDB")
      // launch returns at once, so the log line above runs before the save has happened.
      GlobalScope.launch {
        if (context != null) {
          val application = context.applicationContext as RennotecApplication
          application.database.settingDao().save(userPermissions)
        }
      }
    } catch (e: Exception) {
      Logger.log(Log.INFO, TAG, "Error adding UserPermissions to localDB")
      Logger.log(Log.INFO, TAG, e.toString())
    }
  }

  private fun getCachedPermissions(): UserPermissions? =
      if (context == null) {
        null
      } else {
        userPreferences?.userName?.let { getPermissionsForUser(it) }
      }

  // runBlocking holds the caller until findByKey returns. Any exception raised by await is logged
  // and gives null.
  private fun getPermissionsForUser(userName: String): UserPermissions? =
      runBlocking {
        try {
          val userPermission =
              GlobalScope.async {
                if (context == null) {
                  null
                } else {
                  val application = context.applicationContext as RennotecApplication
                  application.database.settingDao().findByKey(userName)
                }
              }
          userPermission.await()
        } catch (e: Exception) {
          Logger.log(Log.INFO, TAG, "Error getting user permissions from localDB")
          Logger.log(Log.INFO, TAG, e.toString())
          null
        }
      }

  fun hasEditPermission(): Boolean {
    val userPermissions = getCachedPermissions()
    // Only a blockedNumber equal to exactly "edit" grants edit rights; a missing record gives
    // false.
    return if (userPermissions != null) {
      "edit" == userPermissions.blockedNumber
    } else {
      false
    }
  }

  private fun refreshFromRemote() {
    if (context == null || context.applicationContext == null) {
      return
    }
    // Minimum number of seconds between two remote fetches
    val syncDelaySeconds = 300L
    var elapsedSeconds: Long
    val lastFetch = userPreferences!!.lastUserPermissionsFetch
    // Example: a stamp from 120 seconds ago gives elapsedSeconds 120, which is under 300, so no
    // request is made. With no stamp, elapsedSeconds is set to 300, which lets the first fetch
    // through.
    if (!lastFetch.isNullOrEmpty()) {
      val lastFetchDate = dateFormat.parse(lastFetch)!!
      val diff = Date().time - lastFetchDate.time
      elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(diff)
    } else {
      elapsedSeconds = syncDelaySeconds
    }

    if (elapsedSeconds < syncDelaySeconds) {
      return
    }

    val application = context.applicationContext as RennotecApplication
    val api = application.apiService
    // This call returns immediately, and its results are handled on the main thread. On error no
    // stamp is saved, so the next syncPermissions call tries again without waiting.
    api.getUserPermissions(userPreferences.userToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ apiPermissions ->
          val userName = userPreferences.userName
          if (userName != null) {
            apiPermissions.userPermissions.userId = userName
          }
          addPermissionToLocalDb(apiPermissions.userPermissions)
          Logger.log(Log.INFO, TAG, apiPermissions.toString())

          val dateAndTimeToStore = dateFormat.format(Date())

          val application = context.applicationContext as RennotecApplication
          // The stamp is saved through the application, and the next refreshFromRemote reads it
          // back as lastUserPermissionsFetch.
          application.saveLastUserPermissionsFetch(dateAndTimeToStore)
        }, { error ->
          Logger.log(Log.INFO, TAG, "While refreshing user permissions from Rennotec API")
          Logger.log(Log.INFO, TAG, error.toString())
        })
  }

  // This is the throttled, non-blocking entry point; fetchRemotePermissions is the blocking one.
  fun syncPermissions() {
    Logger.log(Log.INFO, TAG, "sync userPermissions")
    refreshFromRemote()
  }

}
