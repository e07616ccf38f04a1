/*
 * Keeps a local Room copy of the user's blocked numbers in step with the remote API and answers
 * lookups from that copy. sync runs refreshBlockedNumbers, which asks the server only when at
 * least five minutes have passed since the stored fetch time, inserts each returned number in its
 * own coroutine and then saves a new fetch time. blockNumber and unblockNumber send the change to
 * the server first and mirror the result locally before completing their Completable. isBlocked
 * reads the local row synchronously through getBlockedNumber. The constructor dereferences the
 * context with !!, so a null context throws while the instance is being built.
 */
package com.rennotec.data

import android.content.Context
import android.util.Log
import com.rennotec.RennotecApplication
import com.rennotec.logging.Logger
import com.rennotec.api.model.BlockedNumber
import com.rennotec.util.PreferencesStore
import com.rennotec.util.SingletonHolder
import io.reactivex.Completable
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
 * Singleton managing blockedNumbers retrieval and caching
 */
class BlockedNumberDataManager private constructor(private val context: Context?) {

  /**
   * The same pattern both writes and parses the last-fetch stamp, so a stored value parses back; Z
   * writes a numeric offset such as +0100.
   */
  private val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

  /**
   * Preferences interface
   */
  private val prefs = PreferencesStore(context!!.applicationContext
    .getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
  )

  /**
   * Instances come from this companion, which is built on the private constructor and takes a
   * Context.
   */
  companion object : SingletonHolder<BlockedNumberDataManager, Context>(::BlockedNumberDataManager)

  init {
    Logger.log(Log.INFO, "BlockedNumberDataManager", "init")
  }

  /**
   * Update local database with list of blockedNumbers
   */
  private fun addBlockedNumbersToLocalDb(numbers: List<BlockedNumber>) {
    // Each number gets its own coroutine, so this returns before any insert has run and the
    // inserts may finish in any order.
    for (number in numbers) {
      Logger.log(Log.DEBUG, "BlockedNumberDataManager", number.toString())

      Logger.log(Log.INFO, "BlockedNumberDataManager", "Added BlockedNumber to localDB")

      // insert in a coroutine so we don't block; the try inside it catches what insert throws
      GlobalScope.launch {
        try {
          context?.let {
            // If the application object is not a RennotecApplication, the cast throws and the
            // catch below logs it.
            val db = (it.applicationContext as RennotecApplication).database
            db.blockedNumberDao().insert(number)
          }
        } catch (e: Exception) {
          Logger.log(Log.INFO, "BlockedNumberDataManager", "Error adding BlockedNumber to localDB")
          Logger.log(Log.INFO, "BlockedNumberDataManager", e.toString())
        }
      }
    }
  }

  /**
   * Load a single blockedNumber from local database
   */
  private fun getBlockedNumber(phoneNumber: String): BlockedNumber? = runBlocking {
    try {
      // look up in a separate coroutine and wait for its result
      var ret: BlockedNumber? = null
      // runBlocking blocks the calling thread until await returns; ret stays null when context is
      // null, and an exception from the lookup is rethrown by await and caught below.
      val job = GlobalScope.async {
        context?.let {
          val db = (it.applicationContext as RennotecApplication).database
          ret = db.blockedNumberDao().findByNumber(phoneNumber)
        }
      }
      job.await()
      ret
    } catch (e: Exception) {
      Logger.log(Log.INFO, "BlockedNumberDataManager", "Error getting BlockedNumber from localDB")
      Logger.log(Log.INFO, "BlockedNumberDataManager", e.toString())
      null
    }
  }

  private fun refreshBlockedNumbers() {
    if (context == null || context.applicationContext == null) {
      return
    }

    // A null value means no fetch has been stored, so fetch keeps 300, the check below passes and
    // null is sent as the since value.
    var lastBlockedNumbersFetch: String? = prefs.getLastBlockedNumberFetch()

    // Only retrieve blockedNumbers every 5 minutes
    val MIN_TIME_TO_FETCH_IN_SECONDS: Long = 300
    var fetch = MIN_TIME_TO_FETCH_IN_SECONDS

    if (lastBlockedNumbersFetch != null) {
      // A stored string that does not match the pattern makes parse throw, and nothing in this
      // method catches it.
      val lastFetchDate = dateFormatter.parse(lastBlockedNumbersFetch)
      val now = Date()
      val millis = now.time - lastFetchDate.time
      // Example: a last fetch 240000 ms ago gives 240 s, below 300, so no request is made; 360000
      // ms gives 360 s and a fetch.
      fetch = TimeUnit.MILLISECONDS.toSeconds(millis)
    }

    if (fetch >= MIN_TIME_TO_FETCH_IN_SECONDS) {
      val app = context.applicationContext as RennotecApplication
      val userToken = prefs.getUserToken()
      app.apiService.listBlockedNumbers(userToken, lastBlockedNumbersFetch)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          {
            // success
            addBlockedNumbersToLocalDb(it.blockedNumbers)
            Logger.log(Log.INFO, "BlockedNumberDataManager", it.blockedNumbers.toString())
            // The stamp is taken when the response arrives, not when the request was sent.
            val dateAndTimeToStore = dateFormatter.format(Date())
            val application = context.applicationContext as RennotecApplication
            application.saveLastBlockedNumbersFetch(dateAndTimeToStore)
          },
          {
            // failure
            Logger.log(Log.INFO, "BlockedNumberDataManager", "While refreshing blockedNumbers from Rennotec API")
            Logger.log(Log.INFO, "BlockedNumberDataManager", it.toString())
          }
        )
    }
  }

  fun sync() {
    Logger.log(Log.INFO, "BlockedNumberDataManager", "sync blockedNumbers")
    refreshBlockedNumbers()
  }

  /**
   * Completable.create defers the work, so each subscription sends its own request; when the
   * context or application context is null, no request is made and nothing is emitted.
   */
  fun blockNumber(phoneNumber: String): Completable {
    Logger.log(Log.INFO, "BlockedNumberDataManager", "Blocking a phone number")
    return Completable.create { subscriber ->
      if (context != null && context.applicationContext != null) {
        val app = context.applicationContext as RennotecApplication
        val userToken = prefs.getUserToken()

        // The server's response is the created BlockedNumber, which is queued for local insert
        // before onComplete, so the row may not be written yet when the caller is notified.
        app.apiService.addBlockedNumbers(userToken, hashMapOf(
          "number" to phoneNumber
        ))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            {
              Logger.log(Log.INFO, "BlockedNumberDataManager", it.toString())

              // add to locally
              addBlockedNumbersToLocalDb(listOf(it))

              // notify observer
              subscriber.onComplete()
            },
            {
              Logger.log(Log.INFO, "BlockedNumberDataManager", "While blocking a phone number from Rennotec API")
              Logger.log(Log.INFO, "BlockedNumberDataManager", it.toString())

              subscriber.onError(it)
            }
          )
      }
    }
  }

  fun unblockNumber(phoneNumber: String): Completable {
    Logger.log(Log.INFO, "BlockedNumberDataManager", "Unblocking a phone number")
    // The server's answer is handled on the io thread, where the local lookup may block; the
    // caller is told on the main thread.
    return Completable.create { subscriber ->
      if (context != null && context.applicationContext != null) {
        val app = context.applicationContext as RennotecApplication
        val userToken = prefs.getUserToken()

        // With no observeOn here, the success callback runs on an io thread, where
        // getBlockedNumber may block.
        app.apiService.deleteBlockedNumbers(userToken, hashMapOf(
          "number" to phoneNumber
        ))
          .subscribeOn(Schedulers.io())
          .subscribe(
            {
              // unblock locally
              val blockedNumber = getBlockedNumber(phoneNumber)
              // A number with no local row has nothing to change here; the server has unblocked it.
              if (blockedNumber != null) {
                // The existing row is kept but marked disabled and passed back to insert, so
                // isBlocked then reports false for it.
                blockedNumber.enabled = false
                addBlockedNumbersToLocalDb(listOf(blockedNumber))
              }

              // notify observer we're done
              subscriber.onComplete()
            },
            {
              Logger.log(Log.INFO, "BlockedNumberDataManager", "While unblocking a phone number from Rennotec API")
              Logger.log(Log.INFO, "BlockedNumberDataManager", it.toString())
              subscriber.onError(it)
            }
          )
      }
    }.observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * Blocks the caller until the local lookup ends; a missing row or a lookup error gives false,
   * otherwise the row's enabled flag decides.
   */
  fun isBlocked(phoneNumber: String): Boolean {
    val blockedNumber = getBlockedNumber(phoneNumber)
    return blockedNumber?.enabled ?: false
  }
}
