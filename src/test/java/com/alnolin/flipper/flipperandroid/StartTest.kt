package com.alnolin.flipper.flipperandroid

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
