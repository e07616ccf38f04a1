/*
 * Signs the user in from an email and password form, stores the session and the account's phone
 * setup, and then opens the main screen. attemptLogin validates the input and then runs one RxJava
 * chain: request a token and save it, list the account numbers and pick outgoing voice and text
 * numbers, then list voicemail boxes. The chain runs on the io scheduler and delivers its result
 * on the main thread. The disposable field also marks a login as in progress: while it is
 * non-null, no new attempt starts, and both the error path and onPause reset it to null.
 * showLoading swaps the sign-in button and the progress spinner with fades, and repository must be
 * set in onCreate before any attempt.
 */
package com.rennotec

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.rennotec.api.dto.ApiToken
import com.rennotec.api.dto.UserAuthenticationInfo
import com.rennotec.api.model.RennotecNumber
import com.rennotec.api.model.RennotecNumbersArray
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.data.UserPermissionsDataManager
import com.rennotec.logging.Logger
import com.rennotec.util.PreferencesStore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLException

class LoginActivity : AppCompatActivity() {
    /**
     * Preferences-backed store for the token, the user's names, the email and the chosen outgoing
     * voice number; it is assigned in onCreate, so every method that touches it must run after
     * that.
     */
    private lateinit var repository: PreferencesStore
    /**
     * Spinner animator from the latest showLoading call, kept so it can be cancelled when the
     * chain finishes or the screen is left.
     */
    private var loadingAnimator: ViewPropertyAnimator? = null
    private val emailPattern = Regex(
            "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}"
    )
    /**
     * Non-null while a login chain is held, and attemptLogin refuses to start another until this
     * is reset to null; after success it stays set, but the activity finishes then.
     */
    var disposable: Disposable? = null
    /**
     * These views are found on first read and the result is cached, so the first read must come
     * after setContentView in onCreate.
     */
    private val email by lazy { findViewById<EditText>(R.id.email) }
    private val password by lazy { findViewById<EditText>(R.id.password) }
    private val email_sign_in_button by lazy { findViewById<Button>(R.id.email_sign_in_button) }
    private val login_progress by lazy { findViewById<ProgressBar>(R.id.login_progress) }

    private fun attemptLogin() {
        // Hide the soft keyboard
        currentFocus?.let {
            // Uses the focused view's window token; with no focused view the keyboard step is
            // skipped.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }

        // The application object supplies the network check, the API service and the storage
        // helpers used throughout the chain.
        val app = application as RennotecApplication

        // Stops before validation for two reasons: there is no network, or a chain reference is
        // still held.
        if (!app.isNetworkAvailable() || disposable != null) {
            // Show a message to the user about why the login did not start
            val message = if (!app.isNetworkAvailable()) {
                // The no-network message wins even when a request is also held.
                getString(R.string.no_internet_login)
            }
            else if (disposable?.isDisposed == true) {
                // A reference that is disposed but not yet cleared gets a generic error; a live
                // chain falls to the bare return, so repeated taps while loading do nothing.
                getString(R.string.unknown_error)
            }
            else return // If it's still running then do nothing

            // The snackbar's retry action calls attemptLogin again.
            showSnackbar(message)
            return
        }

        // Reset errors
        email.error = null
        // Clears errors from the previous attempt so that only current problems show.
        password.error = null

        // Store values at the time of the login attempt
        val emailValue = email.text.toString()
        val passwordValue = password.text.toString()

        var cancel = false
        var focusView: View? = null

        // The password is checked before the email, so when both are bad, both fields show errors
        // but focus goes to the email field.
        if (!isValidPassword(passwordValue)) {
            password.error = getString(R.string.error_invalid_password)
            focusView = password
            cancel = true
        }

        // An empty email gets the "required" message instead of "invalid"; for example, "" gives
        // error_field_required and "abc" gives error_invalid_email.
        if (TextUtils.isEmpty(emailValue)) {
            email.error = getString(R.string.error_field_required)
            focusView = email
            cancel = true
        } else if (!isValidEmail(emailValue)) {
            email.error = getString(R.string.error_invalid_email)
            focusView = email
            cancel = true
        }

        if (cancel) {
            focusView?.requestFocus()
        } else {
            showLoading(true)
            // The email is stored before the request, so it stays saved even when the login later
            // fails.
            saveEmail(emailValue)

             // The 10 second timeout wraps only the token request, because it sits before the
             // flatMaps; when it expires, a TimeoutException reaches the error handler below.
             disposable = app.apiService.requestToken(
                    UserAuthenticationInfo(
                            emailValue,
                           passwordValue,
                            "Test device ID"
                    )
            )
                    .timeout(10, TimeUnit.SECONDS)
                    .flatMap {
                        // The token must be saved here because the next step reads
                        // repository.userToken for the mailbox request.
                        saveLoginResult(it)
                        app.apiService.listAccountNumbers(it.token)
                    }
                     .flatMap {
                        // The full number list is saved first, and the outgoing voice and text
                        // choices are made from it afterwards.
                        app.saveRennotecNumbers(it)
                        // If only one number, then assume it is the one to use
                        if (it.rennotecNumbers.size == 1) {
                            // A single number always becomes the voice number, without checking
                            // voiceEnabled, and becomes the text number only if its status is
                            // exactly "messaging_active".
                            Logger.log(Log.INFO, "Login", "Saving only phone number as the active voice number")
                            it.rennotecNumbers.firstOrNull()?.let { repository.outgoingVoiceNumber = it.id }
                            if (it.rennotecNumbers.firstOrNull()?.textMessagingStatus != "messaging_active") {
                                Logger.log(Log.INFO, "Login", "Only phone number available was not active for text messaging")
                            } else {
                                Logger.log(Log.INFO, "Login", "Saving only phone number as the active text number")
                                it.rennotecNumbers.firstOrNull()?.let {app.saveOutgoingTextNumber(it.id, it.number)}
                            }
                        } else {
                            // With zero or several numbers, the first voice-enabled entry becomes
                            // the voice number and the first messaging-active entry becomes the
                            // text number, and these may be different entries; when nothing
                            // matches, that choice is not written.
                            val voiceNumber = filterVoiceNumbers(it).firstOrNull()
                            voiceNumber?.let { repository.outgoingVoiceNumber = it.id }
                            val textingNumber = filterMessagingNumbers(it).firstOrNull()
                             textingNumber?.let { app.saveOutgoingTextNumber(it.id, it.number); }
                        }

                       // Reads the token that saveLoginResult stored in the first step, not a
                       // value passed down the chain.
                       return@flatMap app.apiService.listVoicemailBoxes(repository.userToken)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { mailboxes ->
                                app.saveMailboxes(mailboxes)
                                // A push token Firebase gave before sign-in is registered now.
                                repository.pushNotificationToken?.let { app.registerPushToken(it) }

                                // Blocked-number and permission syncs are started only after the
                                // mailboxes are saved and the push token is registered.
                                BlockedNumberDataManager.getInstance(applicationContext).sync()

                                UserPermissionsDataManager.getInstance(applicationContext).syncPermissions()

                                goToMainActivity()
                                // Cancels the spinner fade that showLoading(false) in
                                // goToMainActivity has just started, since the activity is
                                // finishing.
                                loadingAnimator?.cancel()
                            },
                            { throwable ->
                                Logger.log(Log.INFO, "Error", "Error occurred while logging in")
                                Logger.log(Log.INFO, "Failed", throwable.toString())
                                // Stops any running spinner fade before showLoading(false) starts
                                // the reverse fade.
                                loadingAnimator?.cancel()
                                showLoading(false)
                                password.requestFocus()
                                // Maps errors to messages: timeout-operator and socket timeouts
                                // give the timeout text, other socket errors give no connection,
                                // SSL errors get a lasting snackbar without retry, and any other
                                // error is shown as an invalid username or password.
                                if (throwable is TimeoutException || throwable is SocketTimeoutException) {
                                    showSnackbar(getString(R.string.login_timeout))
                                } else if (throwable is SocketException) {
                                    showSnackbar(getString(R.string.no_internet_connection))
                                } else if (throwable is SSLException) {
                                    showSslSnackbar(getString(R.string.ssl_version_not_supported))
                                } else {
                                    showSnackbar(getString(R.string.invalid_usernameOrPassword))
                                }

                                // Disposing and clearing the reference lets the next attemptLogin
                                // pass the in-progress check at the top.
                                disposable?.dispose()
                                disposable = null
                            }
                    )
        }
    }

    /**
     * Returns a new list of entries whose status is exactly "messaging_active", in input order; a
     * null array or a null number list gives an empty list.
     */
    private fun filterMessagingNumbers(rennotecNumbersArray: RennotecNumbersArray?): ArrayList<RennotecNumber> {
        return rennotecNumbersArray?.rennotecNumbers
                ?.filterTo(ArrayList()) {
                                        it.textMessagingStatus == "messaging_active"
                                    } ?: ArrayList()
    }

    /**
     * Keeps the voice-enabled entries in input order; a null array or a null list gives an empty
     * list.
     */
    private fun filterVoiceNumbers(rennotecNumbersArray: RennotecNumbersArray?): ArrayList<RennotecNumber> {
        return rennotecNumbersArray?.rennotecNumbers?.filterTo(ArrayList()) {
            it.voiceEnabled
        } ?: ArrayList()
    }

    private fun isValidEmail(email: String): Boolean {
        return emailPattern.matches(email)
    }

    private fun isValidPassword(password: String): Boolean {
        // Counts the string's UTF-16 characters; 8 or more pass, so "1234567" fails.
        return password.length >= 8
    }

    /**
     * Runs inside the chain on the io thread and copies the token and the profile names into
     * preferences.
     */
    private fun saveLoginResult(apiToken: ApiToken) {
        Logger.log(Log.INFO, "Login", "Saving API token")

        with(repository) {
            userToken = apiToken.token
            userFirstName = apiToken.firstName
            userLastName = apiToken.lastName
            companyName = apiToken.companyName
        }
    }

    private fun saveEmail(email: String) {
        repository.userName = email
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun enableHomeUp() {
        // Shows the up arrow only when an action bar exists.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun showSnackbar(message: String) {
        Snackbar.make(
                findViewById(R.id.loginConstraintLayout),
                message,
                Snackbar.LENGTH_LONG
        ).apply {
            // Retry reruns the whole attemptLogin, including the network and in-progress checks.
            setAction(R.string.retry) {
                attemptLogin()
            }
            show()
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun showLoading(shouldShow: Boolean) {
        // Only the button fade uses this short platform duration; the spinner animator keeps its
        // default duration.
        val duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        // Visibility is set at once and set again when the fade ends.
        email_sign_in_button.visibility = if (shouldShow) View.INVISIBLE else View.VISIBLE
        // The button stays disabled until its fade ends; the end callback re-enables it even when
        // the fade hid it.
        email_sign_in_button.isEnabled = false
        email_sign_in_button.animate()
                .setDuration(duration)
                .alpha((if (shouldShow) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        Logger.log(Log.INFO, "Login", "onAnimationEnd called for email sign in button")
                        email_sign_in_button.visibility = if (shouldShow) View.INVISIBLE else View.VISIBLE
                        email_sign_in_button.isEnabled = true
                    }
                })

        login_progress.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
        // Stored so the chain callbacks and onPause can cancel the spinner fade.
        loadingAnimator = login_progress.animate()
                .alpha((if (shouldShow) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        Logger.log(Log.INFO, "Login", "onAnimationEnd called for login progress")
                        login_progress.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
                    }
                })
        Logger.log(Log.INFO, "Login", "Animation started for login")
        loadingAnimator?.start()
    }

    /**
     * Has no retry action and an indefinite duration, so the message stays until it is dismissed
     * or replaced.
     */
    private fun showSslSnackbar(message: String) {
        Logger.log(Log.ERROR, "Login", "SSL Exception occurred on login attempt!")
        Snackbar.make(
                findViewById(R.id.loginConstraintLayout),
                message,
                Snackbar.LENGTH_INDEFINITE
        ).show()
    }

    private fun goToMainActivity() {
        // Resets the form's loading state before the screen is left.
        showLoading(false)
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra("loadAllThreads", true)
        }

        startActivity(intent)
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the same preference file that SplashActivity reads, so the token saved here
        // decides the start screen on the next launch.
        val sharedPreferences = application.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        repository = PreferencesStore(sharedPreferences)
        Logger.log(Log.INFO, "Login", "onCreate called")
        setContentView(R.layout.activity_login)

        enableHomeUp()
        // setStatusBarColor exists only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(resources.getColor(R.color.login_toolbar))
        }

        password.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, id: Int, keyEvent: KeyEvent?): Boolean {
                // Submits on the Done action or on Enter (IME_NULL); when a key event is present,
                // only ACTION_DOWN counts, so one key press does not submit twice.
                if ((id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) &&
                        (keyEvent == null || keyEvent.action == KeyEvent.ACTION_DOWN)) {
                    attemptLogin()
                    return true
                }
                return false
            }
        })

        email_sign_in_button.setOnClickListener { attemptLogin() }

        findViewById<TextView>(R.id.sign_up).setOnClickListener {
            // The sign-up and password-reset links open in a browser through ACTION_VIEW.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/sign-up"))
            startActivity(browserIntent)
        }

        findViewById<TextView>(R.id.forgot_password).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://cp.app.example/resetting/request"))
            startActivity(browserIntent)
        }


        intent?.extras?.let {
            // Only the presence of the key is checked; its value is ignored.
            if (it.containsKey("unauthorized")) {
                Logger.log(Log.INFO, "Login", "Displaying snackbar to let user know they were unauthorized")
                Snackbar.make(
                        findViewById(R.id.loginConstraintLayout),
                        getString(R.string.unauthorized_login_message),
                        Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen abandons the request and its result, and the form shows again for
        // a later attempt. Nulling the reference keeps that attempt from being blocked.
        if (disposable?.isDisposed == false) {
            loadingAnimator?.cancel()
            showLoading(false)
        }
        // Disposing drops the pending callbacks, so neither the success handler nor the error
        // handler runs after the pause.
        disposable?.dispose()
        disposable = null
    }
}
