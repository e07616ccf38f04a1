/*
 * Keeps one current activity and advances it in a loop. launch builds an activity from an intent,
 * follow lets work settle and chains through any in-app starts, show prints and saves the
 * resulting screen, and texts collects what show prints. Each action looks its view up in the
 * current activity, so an action always applies to the screen printed just before it.
 */
package com.rennotec

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the program as its host would, here under Robolectric: the stand-in server, then the
 * launcher activity of the manifest, then each activity the app asks to start. After each step it
 * prints the screen shown (activity and visible texts) and writes a screenshot to target/screens/.
 *
 * A person's actions can be given in -Dstart.actions, separated by ';':
 * `type <view id> <text>`, `click <view id>`, `back`. Not part of the test suite (run with -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHost() {
    /**
     * Numbers the screenshots in order; it is incremented before use, so the first file is 1.
     */
    private var shot = 0

    @Test
    fun start() = StubServer().use { server ->
        println("Stand-in server: ${server.url}")
        val app = RuntimeEnvironment.getApplication()
        var activity: Activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = follow(activity)
        // Blank entries, such as one left by a trailing ';', are dropped.
        for (action in System.getProperty("start.actions", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $action")
            // The limit of 3 keeps spaces inside typed text: "type query two words" gives the id
            // "query" and the text "two words".
            val words = action.split(' ', limit = 3)
            val view: View? = words.getOrNull(1)?.let {
                activity.findViewById(activity.resources.getIdentifier(it, "id", activity.packageName))
            }
            // A word other than the three verbs does nothing, but the screen is still followed and
            // shown.
            when (words[0]) {
                "type" -> (view as EditText).setText(words.getOrElse(2) { "" })
                "click" -> view!!.performClick()
                "back" -> activity.onBackPressed()
            }
            activity = follow(activity)
        }
    }

    private fun launch(intent: Intent): Activity {
        // Builds the class the intent names and passes the intent along, so its extras reach the
        // activity.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /** Lets the app work (network answers included), starts what it asked for, and shows the screen. */
    private fun follow(current: Activity): Activity {
        var activity = current
        while (true) {
            // About two seconds of real time in 100 ms slices, idling the main looper after each,
            // so replies that background threads post get run.
            repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // Stops at the first start request that is missing or leaves this package; that
            // request is printed instead of launched. Otherwise the new activity becomes current
            // and the loop waits again.
            if (next == null || next.component == null ||
                next.component!!.packageName != activity.packageName) {
                next?.let { println("(asked the system to open: ${it.action} ${it.data ?: ""})") }
                break
            }
            activity = launch(next)
        }
        show(activity)
        return activity
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("== Screen: ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finishing)" else ""}")
        texts(root).forEach { println("   $it") }
        // Bitmap.createBitmap rejects a zero size, so an unmeasured window still gets a 1×1 image.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${++shot}-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (screenshot: $file)")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so recursion stops here.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> {
            val name = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else view.javaClass.simpleName
            val shown = view.text?.toString().orEmpty()
            // Password fields print one dot per character, and an empty field shows its hint in
            // parentheses. An error is appended, so a line is printed only when text, hint or
            // error is present.
            val text = (if (view.transformationMethod is PasswordTransformationMethod) "•".repeat(shown.length) else shown)
                .ifEmpty { view.hint?.let { "($it)" } ?: "" }
            val error = view.error?.let { "  [error: $it]" } ?: ""
            if (text.isEmpty() && error.isEmpty()) emptyList() else listOf("$name: $text$error")
        }
        else -> emptyList()
    }
}
