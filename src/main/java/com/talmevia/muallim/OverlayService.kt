package com.talmevia.muallim

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import androidx.core.content.ContextCompat
import com.talmevia.muallim.draw.CanvasView
import com.talmevia.muallim.draw.tool.ToolEnum
import com.talmevia.muallim.draw.toolbar.ToolbarLayout

/**
 * Draws over other apps while it runs: the canvas fills the screen in a window of its own, and the
 * controls (tool bar, palette, undo, redo, clear) sit at its top in a second window above it.
 */
class OverlayService : Service() {
	private lateinit var windowManager: WindowManager
	private lateinit var canvasView: CanvasView
	private lateinit var controls: View

	/**
	 * FINGER is the canvas's first tool, so its window starts taking no touches.
	 */
	private val canvasParams = overlayParams(LayoutParams.MATCH_PARENT, LayoutParams.FLAG_NOT_TOUCHABLE)

	override fun onBind(intent: Intent?): IBinder? = null

	override fun onCreate() {
		super.onCreate()
		windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
		canvasView = CanvasView(this)
		controls = LayoutInflater.from(this).inflate(R.layout.overlay, null)

		controls.findViewById<ToolbarLayout>(R.id.toolbar).toolSelectedListener = {
			canvasView.currentTool = it
			// With FINGER the canvas's window lets touches through to the apps below.
			canvasParams.flags = if (it == ToolEnum.FINGER) canvasParams.flags or LayoutParams.FLAG_NOT_TOUCHABLE
			else canvasParams.flags and LayoutParams.FLAG_NOT_TOUCHABLE.inv()
			windowManager.updateViewLayout(canvasView, canvasParams)
		}
		// A copy, so that shapes already drawn keep the options they were made with.
		controls.findViewById<PaletteLayout>(R.id.palette).onColorSelected = {
			canvasView.drawOptions = canvasView.drawOptions.copy(color = ContextCompat.getColor(this, it))
		}
		controls.findViewById<View>(R.id.undoButton).setOnClickListener { canvasView.undo() }
		controls.findViewById<View>(R.id.redoButton).setOnClickListener { canvasView.redo() }
		controls.findViewById<View>(R.id.clearButton).setOnClickListener { canvasView.clear() }

		windowManager.addView(canvasView, canvasParams)
		windowManager.addView(controls, overlayParams(LayoutParams.WRAP_CONTENT, 0).apply {
			gravity = Gravity.TOP
		})
	}

	override fun onDestroy() {
		windowManager.removeView(controls)
		windowManager.removeView(canvasView)
		super.onDestroy()
	}

	private fun overlayParams(size: Int, flags: Int) = LayoutParams(
		size, size,
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY
		else @Suppress("DEPRECATION") LayoutParams.TYPE_PHONE,
		LayoutParams.FLAG_NOT_FOCUSABLE or flags,
		PixelFormat.TRANSLUCENT
	)
}
