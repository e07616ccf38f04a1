/*
 * Acts as the process-wide Application, building shared services lazily on first access: the API
 * client, phone number parser, Room database, Gson, Picasso and several storage directories. The
 * save and mark helpers write user state into a preferences store kept in the companion object,
 * which onCreate creates; they throw if called before onCreate has run. logout undoes that state
 * by removing the same preference keys, then starts RxJava jobs that clear Firebase identity, the
 * database, voicemail files and the server session. Background work runs on computation or io
 * schedulers, and results are logged on the main thread.
 */
package com.rennotec

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.room.Room
import com.google.firebase.iid.FirebaseInstanceId
import com.squareup.picasso.Picasso
import com.rennotec.data.RennotecDatabase
import com.rennotec.logging.Logger
import com.rennotec.api.ApiService
import com.rennotec.api.model.MailboxArray
import com.rennotec.api.model.PushNotificationRequest
import com.rennotec.api.model.RennotecNumbersArray
import com.rennotec.rest.api.MockedRennotecApiService
import com.rennotec.util.PreferencesStore
import com.google.gson.Gson
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import net.danlew.android.joda.JodaTimeAndroid

class RennotecApplication : Application() {
    // The mock API is only used when the build flavor is "mocked"
    val apiService: ApiService by lazy {
        if ("production" == "mocked") {
            MockedRennotecApiService()
        } else {
            ApiService.FACTORY.createService("Android/4.2.0")
        }
    }

    /**
     * Kotlin lazy is synchronized by default, so concurrent first callers share one
     * PhoneNumberUtil, which loads its metadata through this Context.
     */
    val phoneUtil: PhoneNumberUtil by lazy {
        PhoneNumberUtil.createInstance(this)
    }

    val database: RennotecDatabase by lazy {
        // The database opens on first access, and the migrations chain schema versions 1 through 6
        // in sequence, so an install at any of those versions can upgrade without losing data.
        Room.databaseBuilder(
            this,
            RennotecDatabase::class.java,
            getString(R.string.localDatabaseName)
        )
            .addMigrations(
                DatabaseMigrations.getMIGRATION_1_2(),
                DatabaseMigrations.getMIGRATION_2_3(),
                DatabaseMigrations.getMIGRATION_3_4(),
                DatabaseMigrations.getMIGRATION_4_5(),
                DatabaseMigrations.getMIGRATION_5_6()
            )
            .build()
    }

    val jsonSerializer by lazy {
        Gson()
    }

    val picasso by lazy {
        Picasso.Builder(this).build()
    }

    /**
     * noBackupFilesDir is excluded from Android auto backup, so thread attachments stay on the
     * device. The path ends with a separator so callers can append a file name directly.
     */
    private val attachmentsDirPath by lazy {
        "$noBackupFilesDir${File.separator}attachments${File.separator}"
    }
    // Used for attachments to be shown in threads
    val attachmentsDir: String
        get() = attachmentsDirPath

    // Used for storing pending attachments
    val pendingAttachmentsDir by lazy {
        var directory = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // This only builds the path. Nothing here creates the directory.
        File("$directory${File.separator}pending-attachments${File.separator}")
    }

    private val externalPicturesDir by lazy {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    }

    /**
     * Returns the Rennotec folder under the public Pictures directory. Pictures is created with
     * mkdir (one level) and the subfolder with mkdirs. If creation fails, the result is only
     * logged, and the File is still returned.
     */
    val rennotecPublicDir by lazy {
        val externalDir = externalPicturesDir
        if (!externalDir.exists()) {
            val success = externalDir.mkdir()
            Logger.log(Log.INFO, "Rennotec", "Public Picture Directory created: $success")
        } else {
            Logger.log(Log.INFO, "Rennotec", "Public Picture Directory already existed")
        }
        val dir = File("${externalDir.absolutePath}${File.separator}Rennotec")

        if (!dir.exists()) {
            val success = dir.mkdirs()
            Logger.log(Log.INFO, "Rennotec", "Rennotec Public Directory created: $success")
        } else {
            Logger.log(Log.INFO, "Rennotec", "Rennotec Public Directory already existed")
        }
        dir
    }

    /**
     * Collects the subscriptions started by logout so their Disposables are held by the
     * Application.
     */
    private val disposables = CompositeDisposable()

    companion object {
        // Static and lateinit, so any access before onCreate assigns it throws
        // UninitializedPropertyAccessException. It is shared by every method below that reads or
        // writes user settings.
        private lateinit var repository: PreferencesStore
    }

    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which yields false. A
        // network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    fun logout(callApi: Boolean = true) {
        val userPrefs = this.getSharedPreferences("RennotecUser", 0)
        // The token is read before the keys are removed so the server logout call below can still
        // send it.
        val userToken = userPrefs.getString("UserToken", null)
        val editor = userPrefs.edit()
        editor.remove("UserName")
        editor.remove("UserToken")
        editor.remove("CompanyName")
        editor.remove("UserRennotecNumbers")
        editor.remove("OutgoingTextNumber")
        editor.remove("OutgoingTextRennotecNumber")
        editor.remove("OutgoingVoiceNumber")
        editor.remove("Mailboxes")
        editor.remove("PushNotificationToken")
        editor.remove("RennotecPushNotificationSuccess")
        editor.remove("TextMessagingActive")
        editor.remove("TextWelcomeMessageRead")
        editor.remove("VoicemailWelcomeMessageRead")
        editor.remove("SawTextMessageSetupDialog")
        editor.remove("LastCallHistoryVisit")
        editor.remove("LastBlockedNumberFetch")
        editor.remove("LastUserPermissionsFetch")
        // apply writes asynchronously, so the in-memory preferences are cleared at once while the
        // disk write finishes later.
        editor.apply()

        // The four jobs below are independent and not ordered. Each one only logs its failure, so
        // one failing step does not stop the others or the API logout.
        disposables.add(
            Single.fromCallable { FirebaseInstanceId.getInstance().deleteInstanceId() }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.log(Log.INFO, "Logout", "Cleared Firebase instance Id")
                }, {
                    Logger.log(Log.INFO, "Error", "Could not clear Firebase instance Id")
                    Logger.log(Log.INFO, "Error", it.toString())
                })
        )

        // Runs off the main thread because Room rejects main-thread database access by default.
        disposables.add(
            Single.fromCallable { database.clearAll() }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.log(Log.INFO, "Logout", "cleared localDB")
                }, {
                    Logger.log(Log.INFO, "Error", "Error clearing localDB")
                    Logger.log(Log.INFO, "Error", it.toString())
                })
        )

        disposables.add(
            Single.fromCallable {
                var voicemailFiles: ArrayList<File>? = null
                // listFiles returns null when the directory cannot be listed. That leaves
                // voicemailFiles null and takes the "No Voicemails" branch.
                val fileList = filesDir?.listFiles()

                if (filesDir != null && fileList != null) {
                    voicemailFiles = ArrayList()

                    fileList.forEach { file ->
                        val fileName = file.name
                        // Matching ignores case, so a file named "Voicemail-1.mp3" is deleted as
                        // well.
                        if (fileName.startsWith("voicemail-", true)) {
                            voicemailFiles.add(file)
                        }
                    }
                }

                Logger.log(Log.INFO, "Logout", voicemailFiles.toString())

                voicemailFiles?.let { fileList ->
                    for (file in fileList) {
                        Logger.log(Log.INFO, "Deleting", "Deleting voicemail file ${file.name}")
                        file.delete()
                    }
                } ?: Logger.log(Log.INFO, "Logout", "No Voicemails to delete!")
            }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.log(Log.INFO, "Settings", "Deleted local voicemail files")
                }, {
                    Logger.log(Log.INFO, "Error", "Error deleting voicemails on logout")
                    Logger.log(Log.INFO, "Error", it.toString())
                })
        )

        // Runs synchronously on the calling thread, unlike the jobs above.
        clearThreadAttachments()

        // Pass callApi as false to clear local state without contacting the server, for example
        // when the session is already invalid.
        if (callApi) {
            disposables.add(
                apiService.logout(userToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.log(Log.INFO, "Logout", it.string())
                    }, {
                        Logger.log(Log.INFO, "Error", "Error while calling Rennotec logout API")
                        Logger.log(Log.INFO, "Failed", it.toString())
                    })
            )
        }
    }

    /**
     * deleteRecursively removes the attachments directory itself along with its contents. It
     * returns true when the directory does not exist, and false if any file or folder could not be
     * deleted.
     */
    private fun clearThreadAttachments() {
        val attachmentsDirContents = File(attachmentsDir)

        if (attachmentsDirContents.deleteRecursively()) {
            Logger.log(Log.INFO, "Rennotec", "All Thread Attachments deleted!")
        } else {
            Logger.log(Log.ERROR, "Rennotec", "Did not clear all Thread Attachments cleanly!")
        }
    }

    private fun savePushRegistration(success: Boolean) {
        Logger.log(Log.INFO, "Rennotec", "Saving push notification registration")
        repository.setRennotecPushNotificationSuccess(success)
    }

    fun markVoicemailWelcomeRead() {
        Logger.log(Log.INFO, "Rennotec", "Setting welcome voicemail as read")
        repository.setVoicemailWelcomeMessageRead(true)
    }

    /**
     * Prefixes a plus sign because parsing with a null region only accepts international format.
     * For example, "4930123456" becomes "+4930123456" before parsing. An invalid number returns
     * null, and when parse throws, phoneNumber is still null, so null is returned.
     */
    fun parsePhoneNumber(numberToCall: String): Phonenumber.PhoneNumber? {
        var phoneNumber: Phonenumber.PhoneNumber? = null
        try {
            val readyString = if (numberToCall.startsWith('+')) {
                numberToCall
            } else {
                "+$numberToCall"
            }

            phoneNumber = phoneUtil.parse(readyString, null)

            return if (phoneUtil.isValidNumber(phoneNumber)) {
                phoneNumber
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.log(Log.INFO, "PhoneParsing", "Exception while paring phone number")
            Logger.log(Log.INFO, "PhoneParsing", e.toString())
        }

        return phoneNumber
    }

    fun saveLastBlockedNumbersFetch(fetchDate: String) {
        Logger.log(Log.INFO, "Rennotec", "Saving last fetch date for Blocked Numbers")
        repository.setLastBlockedNumberFetch(fetchDate)
    }

    /**
     * The push token is always stored first, so it is kept even when no user is logged in. The
     * server registration is made only when a user token exists. In that case the caller receives
     * the Disposable and owns its lifetime; otherwise the method returns null.
     */
    fun registerPushToken(pushNotificationToken: String): Disposable? {
        Logger.log(Log.INFO, "Rennotec", "Saving push notification token")

        repository.setPushNotificationToken(pushNotificationToken)

        var disposable: Disposable? = null

        if (repository.getUserToken().isNullOrEmpty().not()) {
            val bearerToken = repository.getUserToken()
            val firebaseInstance = FirebaseInstanceId.getInstance()
            disposable = apiService.registerPushDevice(
                bearerToken,
                PushNotificationRequest(
                    firebaseInstance.id,
                    pushNotificationToken,
                    Build.MODEL
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.log(
                        Log.INFO,
                        "Rennotec",
                        "Registered for push notifications"
                    )
                    savePushRegistration(true)
                }, {
                    Logger.log(
                        Log.INFO,
                        "Error",
                        "Error while registering for push notifications with Rennotec"
                    )
                    Logger.log(Log.INFO, "Error", it.toString())
                    savePushRegistration(false)
                })
        } else {
            Logger.log(Log.INFO, "Rennotec", "No API Token, skipping push notification registration for now")
        }

        return disposable
    }

    fun setTextMessagingActive() {
        Logger.log(Log.INFO, "Rennotec", "Setting text messaging as active")
        repository.setTextMessagingActive(true)
    }

    fun saveDevicePhoneNumber(phoneNumber: String) {
        Logger.log(Log.INFO, "Rennotec", "Saving device phone number")
        repository.setUserDevicePhoneNumber(phoneNumber)
    }

    fun saveMailboxes(mailboxes: MailboxArray) {
        Logger.log(Log.INFO, "Rennotec", "Saving mailboxes")
        // Stored as a JSON string because preferences only hold primitives. Reading it back needs
        // the same Gson model type.
        repository.setMailboxes(jsonSerializer.toJson(mailboxes))
    }

    /**
     * Stores both the number's id and its text. Both are removed together on logout.
     */
    fun saveOutgoingTextNumber(numberId: Long, textNumber: String) {
        Logger.log(Log.INFO, "Rennotec", "Saving user outgoing text number")
        repository.setOutgoingTextRennotecNumber(textNumber)
        repository.setOutgoingTextNumber(numberId)
    }

    fun saveLastUserPermissionsFetch(fetchDate: String) {
        repository.setLastUserPermissionsFetch(fetchDate)
    }

    fun saveRennotecNumbers(rennotecNumbers: RennotecNumbersArray) {
        Logger.log(Log.INFO, "Rennotec", "Saving Rennotec numbers")
        // Serialized with the shared Gson instance, the same way saveMailboxes stores mailboxes.
        repository.setUserRennotecNumbers(jsonSerializer.toJson(rennotecNumbers))
    }

    fun markTextWelcomeRead() {
        Logger.log(Log.INFO, "Rennotec", "Setting welcome text message as read")
        repository.setTextWelcomeMessageRead(true)
    }

    override fun onCreate() {
        super.onCreate()

        // Initialized before anything else in the process can use Joda time zone data.
        JodaTimeAndroid.init(this)

        val userPrefs = getSharedPreferences("RennotecUser", 0)
        // Uses the same "RennotecUser" preferences file that logout edits directly.
        repository = PreferencesStore(userPrefs)
    }
}
