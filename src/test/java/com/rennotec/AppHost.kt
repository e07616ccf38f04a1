/*
 * Base class for Robolectric tests, making each test start the way a new app process would. Before
 * each test it clears the instances of the listed singleton holders and puts back their creators.
 * It also empties the snackbar manager's static and creates the manifest's content providers in
 * descending initOrder. waitUntil runs the main looper while background threads work. signIn,
 * nextStarted and readEverything use it to drive screens and data. offMain runs Room work on one
 * shared worker thread.
 */
package com.rennotec

import android.content.ContentProvider
import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors

/**
 * The host's part that Robolectric leaves out: like Android, it creates the content providers that
 * the manifest declares (Firebase's and androidx.startup's initialisers) before a test uses the app.
 * Each test gets a new Application, so the app's singletons are let go of between tests, as a new
 * process would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    /**
     * A new Application is created for each test, so this differs from one test to the next.
     */
    val app: RennotecApplication get() = RuntimeEnvironment.getApplication() as RennotecApplication
    val prefs: SharedPreferences get() = app.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
    /**
     * Null until a sign-in has stored a token.
     */
    val token: String? get() = prefs.getString("UserToken", null)

    @Before
    fun startLikeAProcess() {
        for (name in listOf("com.rennotec.data.BlockedNumberDataManager", "com.rennotec.data.UserPermissionsDataManager",
                "com.rennotec.data.ThreadsDataManager")) {
            // A class that is not on the classpath is skipped.
            val holder = try { Class.forName(name).getDeclaredField("Companion").get(null) } catch (e: ClassNotFoundException) { continue }
            // Reflection opens the holder's private fields so they can be read and reset.
            val fields = com.rennotec.util.SingletonHolder::class.java.declaredFields.associateBy { it.name }
            fields.values.forEach { it.isAccessible = true }
            // The first non-null creator seen for each class is saved. A holder whose creator is
            // null when a test starts gets the saved one back on the line below.
            fields.getValue("creator").get(holder)?.let { creators[name] = it }
            // With the instance cleared, the next getInstance builds a new one against this test's
            // Application.
            fields.getValue("instance").set(holder, null)
            fields.getValue("creator").set(holder, creators[name])
        }
        // The snackbar queue is process-wide as well: a snackbar the last test left shown would hold back the next.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        // Android starts providers with a higher initOrder first, so they are created in that
        // order here.
        for (provider in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            val providerClass = Class.forName(provider.name) as Class<ContentProvider>
            // Passing the ProviderInfo gives the provider its manifest authority.
            Robolectric.buildContentProvider(providerClass).create(provider)
        }
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    fun waitUntil(seconds: Int = 15, condition: () -> Boolean) {
        // The default of 15 seconds gives a deadline 15000 ms from now. Passing it fails the test
        // with "timed out".
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // The sleep gives worker threads time to run. idleMainLooper then runs whatever they
            // posted to the main thread.
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Signs in with the seeded account through the login screen and starts the screen it opens. */
    fun signIn(): MainActivity {
        // setup runs the activity through create, start and resume.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email).setText("demo@rennotec.example")
        login.findViewById<EditText>(R.id.password).setText("password123")
        login.findViewById<View>(R.id.email_sign_in_button).performClick()
        waitUntil { login.isFinishing }
        // MainActivity is built from the intent the login screen started before it finished.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    /** Waits until the app starts an activity that matches, passing over others such as permission requests. */
    fun nextStarted(matches: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        // Started intents that don't match are removed and dropped. firstOrNull stops at the first
        // match, so any later intents stay queued.
        waitUntil { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(matches)?.also { found = it } != null }
        // Not null, because waitUntil returns only after found has been assigned.
        return found!!
    }

    /**
     * Marks every stored thread and voicemail read and asks for a badge update, as reading them
     * would; the sections' own loads may store rows again meanwhile, so callers repeat it.
     */
    fun readEverything() {
        offMain {
            app.database.threadDao().getAll().forEach { app.database.threadDao().setReadState(it.conversationId, true) }
            app.database.voicemailDao().getAll().forEach { it.messageRead = true; app.database.voicemailDao().update(it) }
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("Update Badge"))
    }

    /** Runs on a worker thread, as Room wants for queries. */
    fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    companion object {
        // Kept in the companion object, so creators carry over from one test to the next.
        private val creators = HashMap<String, Any>()
        // One thread runs blocks one at a time. get() waits for the result and rethrows a failure
        // wrapped in ExecutionException.
        private val worker = Executors.newSingleThreadExecutor()
    }
}
