package com.rennotec.voicemail

import android.os.Bundle

import androidx.appcompat.app.e_2

import com.rennotec.R

class VoicemailActivity : e_2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voicemail)
        val actionBar = E()
        // The safe call skips this step when E() returns null.
        actionBar?.s(false)
    }
}
