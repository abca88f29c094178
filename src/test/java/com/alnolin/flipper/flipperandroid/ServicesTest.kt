/*
 * Robolectric tests of the host services reached over JSON-RPC: settings and configuration, locale
 * matching, orientation, the audio permission and recording, clipboard paste, and a few small
 * calls. Each test calls start first, which creates the Host and stores it for the lazy rpc and
 * for tearDown; using rpc before start would hit the uninitialised lateinit field. configuration
 * asks for the configuration and returns the body of the changed notification that follows.
 * answerPermission plays the system permission dialog, and answered keeps the last answered
 * request code so a new request can be told apart from one already handled.
 */
package com.alnolin.flipper.flipperandroid

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private lateinit var host: Host
    private val rpc by lazy { host.rpc() }

    @After
    fun tearDown() = host.close()

    private fun start(): Host = Host().also { host = it }

    /**
     * The request call only acknowledges; the configuration itself arrives in a separate
     * notification.
     */
    private fun configuration(): org.json.JSONObject {
        assertTrue(rpc.call("/configuration/request").has("result"))
        return rpc.notification("/configuration/changed").getJSONObject("configuration")
    }

    @Test
    fun settingsMergeAndReachTheConfiguration() {
        start()
        // Two saves with different keys: both keys must appear in userSettings, so a save merges
        // into the stored settings instead of replacing them.
        rpc.call("/settings/save", """{"settings":{"ui.language":{"value":"de-DE"}}}""")
        rpc.call("/settings/save", """{"settings":{"ui.theme":{"value":"dark"}}}""")
        val configuration = configuration()
        val hostConfig = configuration.getJSONObject("host")
        assertEquals("de-DE", hostConfig.getString("currentLanguage"))
        // With no screen-size qualifier the device counts as a phone.
        assertEquals("phone", hostConfig.getString("deviceType"))
        assertEquals("android", hostConfig.getString("platform"))
        assertTrue(hostConfig.has("hasUSB"))
        val settings = configuration.getJSONObject("userSettings")
        assertEquals("de-DE", settings.getJSONObject("ui.language").getString("value"))
        assertEquals("dark", settings.getJSONObject("ui.theme").getString("value"))
    }

    @Test
    @Config(qualifiers = "b+zh+Hant+TW")
    fun localeIsMatchedOntoTheAvailableLanguages() {
        start()
        // The zh-Hant-TW locale set by the qualifier must map to the available zh-Hant, while
        // pt-BR in the next test has no match and falls back to en-US.
        assertEquals("zh-Hant", configuration().getJSONObject("host").getString("currentLanguage"))
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    fun unavailableLocaleFallsBackToEnglish() {
        start()
        assertEquals("en-US", configuration().getJSONObject("host").getString("currentLanguage"))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletIsLockedToLandscapeAndOrientationCanBeSet() {
        start()
        // A sw600dp screen counts as a tablet and starts locked to sensor landscape.
        // setorientation then overrides it, with landscapeRight giving reverse landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.requestedOrientation)
        rpc.call("device/setorientation", """{"orientation":"portrait"}""")
        // The new orientation is polled with idleUntil instead of being checked right after the
        // call.
        Host.idleUntil { host.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
        rpc.call("device/setorientation", """{"orientation":"landscapeRight"}""")
        Host.idleUntil { host.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE }
    }

    /**
     * Request code of the last permission request answered, -1 before any, so a second round never
     * answers the first request again.
     */
    private var answered = -1

    private fun answerPermission(granted: Boolean) {
        val shadow = shadowOf(host.activity)
        // Waits for a request code other than the one already answered and for the activity's
        // pending-request flag; ?: answered makes "no request yet" count as not new.
        Host.idleUntil {
            (shadow.lastRequestedPermission?.requestCode ?: answered) != answered &&
                ReflectionHelpers.getField<Boolean>(host.activity, "mHasCurrentPermissionsRequest")
        }
        val request = shadow.lastRequestedPermission
        answered = request.requestCode
        // What Android's own delivery of the result does before it calls the activity.
        ReflectionHelpers.setField(host.activity, "mHasCurrentPermissionsRequest", false)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same result.
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun recordingPermissionFollowsTheUsersAnswer() {
        start()
        listOf(false, true).forEach { granted ->
            val id = 100 + (if (granted) 1 else 0)
            rpc.request(id, "/audio/checkrecordingpermission")
            answerPermission(granted)
            // The answer is picked out of incoming messages by id, since it only comes after the
            // permission result.
            assertEquals(granted, rpc.next { it.optInt("id") == id }.getJSONObject("result").getBoolean("granted"))
        }
    }

    @Test
    fun recordingAndLevels() {
        start()
        // RECORD_AUDIO is granted up front so no permission dialog needs answering here.
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Stopping before any recording has started is an error with a fixed message.
        val notRecording = rpc.call("/audio/stoprecording").getJSONObject("error")
        assertEquals("Can't stop recording if MediaRecorder is not recording", notRecording.getString("message"))

        assertTrue(rpc.call("/audio/startreportinglevels").has("result"))
        assertTrue(rpc.notification("/audio/levelupdate").has("level"))

        assertTrue(rpc.call("/audio/startrecording").has("result"))
        // While a recording runs, stopping the level reports is refused; after stoprecording the
        // same call succeeds.
        val busy = rpc.call("/audio/stopreportinglevels").getJSONObject("error")
        assertEquals("Can't stop reporting levels while recording audio file", busy.getString("message"))
        val path = rpc.call("/audio/stoprecording").getJSONObject("result").getString("filePath")
        assertTrue(path.endsWith(".wav"))

        // The recording is a .wav file that can be fetched through /data by its absolute path and
        // is served as audio/wav.
        val file = host.http("GET", "/data$path")
        assertEquals(200, file.status)
        assertEquals("audio/wav", file.headers["Content-Type"])
        assertTrue(rpc.call("/audio/stopreportinglevels").has("result"))
    }

    @Test
    fun pasteSendsTheClipboardTextOnly() {
        start()
        val clipboard = host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // With an empty clipboard triggerpaste still succeeds. The test then expects the next
        // paste notification to carry the text set afterwards, so the empty call must not send one
        // with text.
        clipboard.clearPrimaryClip()
        assertTrue(rpc.call("/python/triggerpaste").has("result"))
        Host.idle()
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "print('hi')"))
        rpc.call("/python/triggerpaste")
        assertEquals("print('hi')", rpc.notification("/python/paste").getString("text"))
    }

    @Test
    fun ratingAndMoveBackAnswer() {
        start()
        // Both calls only need to answer, and moving the app back must not finish the activity.
        assertTrue(rpc.call("/misc/requestrating").has("result"))
        assertTrue(rpc.call("/misc/moveAppBack").has("result"))
        assertFalse(host.activity.isFinishing)
    }
}
