/*
 * Hosts the screen that starts and stops OverlayService, first sending the user to the system
 * overlay-permission page on Android 6.0 and later when drawing over other apps is not yet
 * allowed. The start and stop buttons are toggled by whether the service is running. While the
 * service runs and this activity is paused, an ongoing notification leads back here, and it is
 * cancelled again on resume. Other buttons open the privacy policy, the store listing and an email
 * chooser.
 */
package com.talmevia.muallim

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import com.google.android.material.button.MaterialButton

class MainActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)

		updateButtonState()

		findViewById<MaterialButton>(R.id.startButton).setOnClickListener {
			// Settings.canDrawOverlays exists only from API 23, and earlier versions grant overlay
			// permission at install, so older devices start the service directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissionForOverlay()
			} else {
				startOverlayService()
			}
		}

		findViewById<MaterialButton>(R.id.stopButton).setOnClickListener {
			stopOverlayService()
			// Stopping does not refresh the buttons itself, so this call is needed to swap them
			// back.
			updateButtonState()
		}

		findViewById<MaterialButton>(R.id.privacyPolicyButton).setOnClickListener {
			startActivity(Intent(this, PrivacyPolicyActivity::class.java))
		}

		findViewById<MaterialButton>(R.id.rateButton).setOnClickListener {
			showAppInGooglePlayStore()
		}

		findViewById<MaterialButton>(R.id.emailButton).setOnClickListener {
			startEmailIntent()
		}

	}

	private fun startEmailIntent() {
		val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"))
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "About Annotate")
		startActivity(Intent.createChooser(emailIntent, "Send email..."))
	}

	private fun showAppInGooglePlayStore() {
		val intent = Intent(Intent.ACTION_VIEW)
		intent.data = Uri.parse("market://details?id=" + this.packageName)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
				Intent.FLAG_ACTIVITY_CLEAR_TOP)
		startActivity(intent)
	}

	private fun updateButtonState() {
		findViewById<MaterialButton>(R.id.stopButton).visibility =
			if (isOverlayServiceRunning()) View.VISIBLE else View.GONE
		// The start button takes the opposite of the stop button's visibility, so exactly one of
		// the two is shown.
		findViewById<MaterialButton>(R.id.startButton).visibility =
			if (findViewById<MaterialButton>(R.id.stopButton).visibility == View.VISIBLE)
				View.GONE else View.VISIBLE
	}

	private fun stopOverlayService() {
		stopService(Intent(this, OverlayService::class.java))
	}

	private fun startOverlayService() {
		startService(Intent(this, OverlayService::class.java))
		updateButtonState()
	}

	/**
	 * When permission is missing, the outcome arrives in onActivityResult under
	 * REQUEST_OVERLAY_PERMISSION; otherwise the service starts at once.
	 */
	fun requestPermissionForOverlay() =
		if (!Settings.canDrawOverlays(this))
			startActivityForResult(
				Intent(
					Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:$packageName")
				), REQUEST_OVERLAY_PERMISSION
			)
		else startOverlayService()

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The permission screen returns no result code, so the permission itself is checked again.
		if (requestCode == REQUEST_OVERLAY_PERMISSION && Settings.canDrawOverlays(this))
			startOverlayService()
	}

	private fun isOverlayServiceRunning(): Boolean =
		isServiceRunning(OverlayService::class.java)

	override fun onResume() {
		super.onResume()
		if (isOverlayServiceRunning())
			hideNotification()
	}

	/**
	 * Leaving the screen while the service runs posts the notification, and onResume cancels it,
	 * so it exists only while this activity is paused.
	 */
	override fun onPause() {
		super.onPause()
		if (isOverlayServiceRunning())
			showNotification()
	}

	private fun hideNotification() {
		(getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
	}

	private fun showNotification() {
		val manager =
			getSystemService(NOTIFICATION_SERVICE) as NotificationManager
		// On Android 8.0 and later the notification is not shown unless a channel with the
		// builder's id exists; recreating an existing channel does nothing.
		createNotificationChannel(manager)

		val intent =
			PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), 0)

		val notification = NotificationCompat
			.Builder(this, "Annotate")
			.setContentTitle("Annotate: Draw on Screen")
			.setContentText("Annotate is running. Tap to go to the app and stop the service.")
			.setSmallIcon(R.drawable.ic_notification)
			.setContentIntent(intent)
			.build()

		// Both flags keep the user from swiping it away, so only the cancel in hideNotification
		// removes it.
		notification.flags = (notification.flags or Notification.FLAG_NO_CLEAR) or Notification.FLAG_ONGOING_EVENT

		manager.notify(NOTIFICATION_ID, notification)
	}

	private fun createNotificationChannel(manager: NotificationManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(
				NotificationChannel("Annotate", "Annotate", NotificationManager.IMPORTANCE_DEFAULT)
			)
	}

	companion object {
		const val REQUEST_OVERLAY_PERMISSION = 1001
		/**
		 * Shared by notify and cancel so the same notification is replaced or removed.
		 */
		const val NOTIFICATION_ID = 1002
	}


}
