/*
 * Reads start.seconds as the serving time (600 if it is not set), prints the web and WebSocket
 * URLs and the page the main view loaded, then keeps calling Host.idleUntil until that time has
 * passed, and closes the host.
 */
package com.alnolin.flipper.flipperandroid

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (see README): runs the app under Robolectric, prints the two loopback URLs and serves
 * until -Dstart.seconds have passed. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun serve() {
        val host = Host()
        println("Web server: ${host.webUrl}")
        println("WebSocket server: ${host.wsUrl}")
        println("Main view loaded: ${host.loadedUrl}")
        // The property holds whole seconds; a value that isn't a number makes toLong throw before
        // serving starts.
        val end = System.currentTimeMillis() + (System.getProperty("start.seconds") ?: "600").toLong() * 1000
        Host.idleUntil(Long.MAX_VALUE / 2000) { System.currentTimeMillis() >= end }
        host.close()
    }
}
