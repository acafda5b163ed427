package com.talmevia.muallim

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the app's privacy policy text, scrolling when it is longer than the screen.
 */
class PrivacyPolicyActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_privacy_policy)
	}
}
