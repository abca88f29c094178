/*
 * Robolectric tests of the plain HTTP routes of the local web server: static web assets with their
 * MIME type, the /debug redirect, and the Sentry opt-in endpoint. A fresh Host is started before
 * every test and closed after it.
 */
package com.alnolin.flipper.flipperandroid

import com.alnolin.flipper.flipperandroid.helpers.SentryHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        host = Host()
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun webAssetsAreServedWithTheirMimeTypeOr404() {
        val page = host.http("GET", "/index.html")
        assertEquals(200, page.status)
        assertTrue(page.headers["Content-Type"]!!.startsWith("text/html"))
        assertTrue(page.text.contains("<html"))
        assertEquals(404, host.http("GET", "/missing.js").status)
    }

    @Test
    fun debugRedirects() {
        val response = host.http("GET", "/debug")
        // 307 keeps the request method across the redirect; only the presence of a Location header
        // is checked.
        assertEquals(307, response.status)
        assertTrue(response.headers.containsKey("Location"))
    }

    /**
     * Header map sent with the JSON POSTs below.
     */
    private val json = mapOf("Content-Type" to "application/json")

    @Test
    fun sentryChoiceIsStoredAndBadBodiesRefused() {
        assertFalse(SentryHelper.isEnabled(host.activity))
        assertEquals(200, host.http("POST", "/v1/sentryEnabled", """{"enabled":true}""".toByteArray(), json).status)
        assertTrue(SentryHelper.isEnabled(host.activity))
        // Sentry starts off. A body with an extra key, or one that isn't JSON, gives 500 and
        // leaves the stored choice as it was.
        assertEquals(500, host.http("POST", "/v1/sentryEnabled", """{"enabled":true,"other":1}""".toByteArray(), json).status)
        assertEquals(500, host.http("POST", "/v1/sentryEnabled", "not json".toByteArray(), json).status)
        assertTrue(SentryHelper.isEnabled(host.activity))
    }
}
