package com.rennotec

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * The main screen, shown after sign-in and on a start with a stored token.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
