/*
 * Drives MainActivity under Robolectric and checks its buttons, the overlay permission flow and
 * the notification it posts while the overlay runs. Each test builds an activity through launch,
 * which can first register OverlayService with the shadow ActivityManager, as these tests make the
 * service count as running. The extension helpers then read a view's visibility, click views and
 * take the next service the activity started. Started activities, services and notifications are
 * read back from Robolectric shadows rather than being run.
 */
package com.talmevia.muallim

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow NotificationManager, read in the last test to see what the activity posted and
     * cancelled.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun launch(serviceRunning: Boolean = false): MainActivity {
        // The running service list has to be set before setup(), since the visibility checks made
        // straight after launch already depend on it.
        if (serviceRunning) shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, OverlayService::class.java) }
        ))
        // setup() takes the activity through creation to resumed, so its views are ready to be
        // found and clicked.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.visibility(id: Int) = findViewById<View>(id).visibility

    /**
     * Returns the activity, so a click can follow launch() directly in one chain.
     */
    private fun MainActivity.click(id: Int): MainActivity = apply { findViewById<View>(id).performClick() }

    /**
     * Each call consumes the intent it returns, so a second call sees the next started service, or
     * null once none are left.
     */
    private fun MainActivity.startedService() = shadowOf(this).nextStartedService?.component?.className

    @Test
    fun exactlyOneOfStartAndStopShowsByWhetherTheServiceRuns() {
        launch().run {
            assertEquals(View.VISIBLE, visibility(R.id.startButton))
            assertEquals(View.GONE, visibility(R.id.stopButton))
        }
        launch(serviceRunning = true).run {
            assertEquals(View.GONE, visibility(R.id.startButton))
            assertEquals(View.VISIBLE, visibility(R.id.stopButton))
        }
    }

    @Test
    fun startAsksForThePermissionAndStartsTheServiceOnlyWhenGranted() {
        // With the overlay permission not granted, clicking Start opens the system's permission
        // screen and waits for its result instead of starting anything.
        val activity = launch().click(R.id.startButton)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertEquals(Uri.parse("package:com.talmevia.muallim"), request.intent.data)
        assertNull(activity.startedService())

        // Result code 0 is also used in the granted case below, so the outcome depends only on the
        // permission check, not on the code passed back.
        shadowOf(activity).receiveResult(request.intent, 0, null)
        assertNull(activity.startedService())

        ShadowSettings.setCanDrawOverlays(true)
        activity.click(R.id.startButton)
        shadowOf(activity).receiveResult(request.intent, 0, null)
        assertEquals(OverlayService::class.java.name, activity.startedService())
    }

    @Test
    fun startWithThePermissionStartsTheServiceAtOnce() {
        // The permission is granted before the activity exists, so Start needs no round trip
        // through the settings screen.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = launch().click(R.id.startButton)
        assertEquals(OverlayService::class.java.name, activity.startedService())
        // Null here means the settings screen was never opened.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun stopStopsTheService() {
        launch(serviceRunning = true).click(R.id.stopButton)
        // The stop request is read through the application's shadow rather than the activity's.
        assertEquals(OverlayService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun privacyPolicyOpensItsText() {
        val intent = shadowOf(launch().click(R.id.privacyPolicyButton)).nextStartedActivity
        // The policy activity is built from the very intent MainActivity sent, so a wrong target
        // class would fail here.
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.privacy_policy_text), privacy.findViewById<TextView>(R.id.privacyPolicyText).text.toString())
        // isShown also requires every ancestor to be visible, not only the text view itself.
        assertTrue(privacy.findViewById<View>(R.id.privacyPolicyText).isShown)
    }

    @Test
    fun rateOpensTheMarketPage() {
        val intent = shadowOf(launch().click(R.id.rateButton)).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=com.talmevia.muallim"), intent.data)
        // The flags are compared whole, so any extra flag set on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.flags)
    }

    @Test
    fun emailOffersAChooserForFeedback() {
        val chooser = shadowOf(launch().click(R.id.emailButton)).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the email intent inside its EXTRA_INTENT.
        val email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(Uri.parse("mailto:feedback@mail.example"), email.data)
        assertEquals("About Annotate", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun leavingWhileTheServiceRunsPostsAnOngoingNotificationUntilBack() {
        // No service is registered yet, so pausing this activity must post nothing.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        assertTrue(notifications.allNotifications.isEmpty())
        controller.resume()

        // The service is registered only after the controller's activity was created, so the
        // notification on the next pause depends on whether the service runs at pause time.
        launch(serviceRunning = true)
        controller.pause()
        val notification = notifications.getNotification(MainActivity.NOTIFICATION_ID)
        assertEquals("Annotate", notification.channelId)
        val flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
        // Masking with the two flags allows the notification to carry other flags as well.
        assertEquals(flags, notification.flags and flags)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)

        controller.resume()
        // Resuming the activity cancels the notification again.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
