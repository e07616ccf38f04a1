package com.rennotec.voicemail

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.rennotec.R

class VoicemailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voicemail)
        val actionBar = supportActionBar
        // The safe call skips this step when supportActionBar is null.
        actionBar?.setDisplayHomeAsUpEnabled(false)
    }
}
