/*
 * Keeps the activity window awake for a requested number of seconds, with newer requests taking
 * over from older ones. tryKeepScreenOn sets the flag and schedules releaseScreen. A release
 * clears the flag only if its token is still the latest.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.os.Handler
import android.view.WindowManager
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import java.util.UUID

private const val TAG = "SleepHelper"

object SleepHelper {

    private var latestToken = ""

    fun tryKeepScreenOn(mainActivity: MainActivity, durationSec: Long) {
        FlipperLogger.i(TAG, "Trying to keep screen on for $durationSec secs")
        mainActivity.runOnUiThread {
            // Only the most recent request may release the screen
            val token = UUID.randomUUID().toString()
            latestToken = token
            mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The Handler is made on the UI thread, so the release runs there too. Seconds become
            // milliseconds, so 30 becomes 30000.
            Handler().postDelayed({ releaseScreen(mainActivity, token) }, durationSec * 1000)
        }
    }

    private fun releaseScreen(mainActivity: MainActivity, token: String) {
        // Example: a 60 s request, then a 10 s request 5 s later. At 15 s the second release
        // clears the flag; at 60 s the first token is stale and does nothing.
        if (token == latestToken) {
            FlipperLogger.i(TAG, "Releasing screen")
            mainActivity.runOnUiThread {
                mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }
}
