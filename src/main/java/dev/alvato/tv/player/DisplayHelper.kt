/*
 * Adjusts the activity window for video playback. It keeps the screen awake, and asks the display
 * for the supported mode whose refresh rate is nearest the content frame rate. Each call writes
 * the window's flags or attributes directly, and clearPreferredMode drops the mode request that
 * matchFrameRate made.
 */
package dev.alvato.tv.player

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.WindowManager

/** Refresh-rate matching + screen-on (player session behaviour). */
object DisplayHelper {

    fun keepScreenOn(activity: Activity, on: Boolean) {
        if (on) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun matchFrameRate(activity: Activity, fps: Double?) {
        // A missing or non-positive fps leaves the current display mode untouched.
        if (fps == null || fps <= 0.0) return
        // Any exception from the display lookup is swallowed, so playback continues in the current
        // mode.
        runCatching {
            val dm = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val disp = dm.getDisplay(Display.DEFAULT_DISPLAY)
                ?: activity.windowManager.defaultDisplay
            val modes = disp.supportedModes ?: return
            val best = modes.minByOrNull { Math.abs(it.refreshRate - fps.toFloat()) } ?: return
            // For example, 23.976 fps picks a 24 Hz mode (gap 0.024). If only 50 and 60 Hz modes
            // exist, the nearest gap is over 1.5, so nothing changes.
            if (Math.abs(best.refreshRate - fps) > 1.5) return
            activity.window.attributes = activity.window.attributes.also {
                it.preferredDisplayModeId = best.modeId
            }
        }
    }

    fun clearPreferredMode(activity: Activity) {
        runCatching {
            activity.window.attributes = activity.window.attributes.also {
                // Mode id 0 means no preference, letting the system choose the mode.
                it.preferredDisplayModeId = 0
            }
        }
    }
}
