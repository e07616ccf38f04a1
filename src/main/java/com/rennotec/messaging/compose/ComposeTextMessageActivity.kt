/*
 * A plain activity with no state that sets its one layout on creation and enables the action bar's
 * Up arrow.
 */
package com.rennotec.messaging.compose

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.rennotec.R

/**
 * Shows the compose text message layout
 */
class ComposeTextMessageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_compose_text_message)

        // The action bar is null when the theme supplies none, and the arrow is then skipped.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
