/*
 * Robolectric tests of app start. The first test checks that the main view loads /index.html from
 * the local web server and that both the HTTP and WebSocket servers answer. The second checks that
 * a renderer lost to memory pressure recreates the activity. Each test assigns host before
 * asserting so tearDown can close it.
 */
package com.alnolin.flipper.flipperandroid

import org.junit.After
import android.webkit.RenderProcessGoneDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var host: Host

    @After
    fun tearDown() = host.close()

    @Test
    fun startLoadsIndexWithServerUrlsAndServesBoth() {
        host = Host()
        assertEquals("/index.html", host.loadedUrl.path)
        assertTrue(host.webUrl.startsWith("http://localhost:"))
        assertTrue(host.wsUrl.startsWith("ws://localhost:"))
        assertEquals(1f, host.activity.mainWebView.alpha)
        assertTrue(host.rpc().call("/ping").has("result"))
        assertEquals(200, host.http("GET", "/index.html").status)
    }

    @Test
    fun aRendererKilledForMemoryRecreatesTheViews() {
        host = Host()
        val old = host.activity
        // didCrash false marks the renderer as killed by the system rather than crashed, which is
        // the case the test name names.
        val gone = object : RenderProcessGoneDetail() {
            override fun didCrash() = false
            override fun rendererPriorityAtExit() = 0
        }
        // The client must claim the event by returning true and must destroy the dead WebView.
        assertTrue(shadowOf(old.mainWebView).webViewClient.onRenderProcessGone(old.mainWebView, gone))
        assertTrue(shadowOf(old.mainWebView).wasDestroyCalled())
        Host.idle()
        val recreated = host.activity
        assertNotSame(old, recreated)
        // The recreated activity goes through the splash again; finishing the splash page by hand
        // must lead the main view to load index.html.
        val splash = shadowOf(recreated.splashWebView)
        splash.webViewClient.onPageFinished(recreated.splashWebView, splash.lastLoadedUrl)
        Host.idleUntil { shadowOf(recreated.mainWebView).lastLoadedUrl?.contains("/index.html") == true }
    }
}
