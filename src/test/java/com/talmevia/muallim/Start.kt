package com.talmevia.muallim

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

/**
 * The app's start here, where Robolectric is its host (`mvn test -Dtest=Start`): does Android's
 * part and no more. It launches MainActivity as the home screen's launcher does, then, as a user who
 * has granted the overlay permission, taps Start and starts the OverlayService that MainActivity
 * asked for. It saves what each shows as target/main.png and target/overlay.png.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        save("main", activity.window.decorView)

        ShadowSettings.setCanDrawOverlays(true)
        activity.findViewById<View>(R.id.startButton).performClick()
        val service = Robolectric.buildService(OverlayService::class.java, shadowOf(activity).nextStartedService)
            .create().startCommand(0, 0).get()
        val windows = (shadowOf(service.getSystemService(WindowManager::class.java)) as ShadowWindowManagerImpl).views
        save("overlay", *windows.filter { it != activity.window.decorView }.toTypedArray())
    }

    /** Draws the windows' views one above the other over white, all from the top left as the overlay's are. */
    private fun save(name: String, vararg windows: View) {
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
        windows.forEach { it.draw(canvas) }
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
