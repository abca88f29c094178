/*
 * Robolectric tests of the JSON-RPC bridge between the activity and the web UI. setUp starts a
 * fresh Host and its Rpc client for every test, and tearDown closes the Host. The tests cover host
 * events sent as notifications (lifecycle, back, keyboard) and the error codes for bad JSON,
 * unknown methods and parameters that don't fit.
 */
package com.alnolin.flipper.flipperandroid

import com.alnolin.flipper.flipperandroid.helpers.HeightProvider
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class RpcTest {
    private lateinit var host: Host
    private lateinit var rpc: Rpc

    @Before
    fun setUp() {
        host = Host()
        rpc = host.rpc()
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun lifecycleBackAndKeyboardReachTheWebUi() {
        // Pausing and resuming the activity must each be followed by its own lifecycle
        // notification.
        host.controller.pause()
        rpc.notification("host/lifecycle/background")
        host.controller.resume()
        rpc.notification("host/lifecycle/foreground")

        host.activity.onBackPressed()
        // Back is passed on to the web UI as navigateHistory with delta -1.
        assertEquals(-1.0, rpc.notification("/menu/navigateHistory").getDouble("delta"), 0.0)

        // The keyboard takes 300 pixels off the bottom of the visible frame.
        val provider = shadowOf(host.activity.application).latestPopupWindow as HeightProvider
        val view = provider.contentView
        // A first layout pass at the full display height gives the provider its baseline before
        // the display shrinks.
        view.viewTreeObserver.dispatchOnGlobalLayout()
        val display = ShadowDisplay.getDefaultDisplay()
        shadowOf(display).setHeight(display.height - 300)
        view.viewTreeObserver.dispatchOnGlobalLayout()
        val overlay = rpc.notification("host/keyboard/overlay")
        assertEquals(300.0, overlay.getDouble("keyboardHeight"), 0.0)
    }

    @Test
    fun malformedJsonAnswersTheParseErrorText() {
        rpc.send("{not json")
        // A parse failure has no request id to answer, so the test only looks for the exception
        // name in the raw text the client received.
        Host.idleUntil { rpc.raw.any { it.contains("JSONRPC2ParseException") } }
    }

    @Test
    fun listedButUnregisteredMethodIsNotFound() {
        // This method is in the method list but has no handler, and it must give METHOD_NOT_FOUND.
        assertEquals(JSONRPC2Error.METHOD_NOT_FOUND.code, rpc.call("/menu/showProjectItems").getJSONObject("error").getInt("code"))
    }

    @Test
    fun paramsThatDoNotFitAndUnlistedMethodsAreInvalidParams() {
        // An extra key, a missing projectId and a method name that isn't known at all all give
        // INVALID_PARAMS.
        assertEquals(JSONRPC2Error.INVALID_PARAMS.code, rpc.call("/projects/delete", """{"projectId":"p","unknown":1}""").getJSONObject("error").getInt("code"))
        assertEquals(JSONRPC2Error.INVALID_PARAMS.code, rpc.call("/projects/delete", "{}").getJSONObject("error").getInt("code"))
        assertEquals(JSONRPC2Error.INVALID_PARAMS.code, rpc.call("/no/such/method").getJSONObject("error").getInt("code"))
    }
}
