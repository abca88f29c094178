/*
 * Starts Sentry setup on a background coroutine when the process starts, and holds one WSServer
 * and one WebServer in the companion object, shared by the whole process.
 */
package com.alnolin.flipper.flipperandroid

import android.app.Application
import com.alnolin.flipper.flipperandroid.helpers.SentryHelper
import com.alnolin.flipper.flipperandroid.server.WSServer
import com.alnolin.flipper.flipperandroid.server.WebServer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Launched on GlobalScope so onCreate returns without waiting; nothing here waits for
        // setup to finish.
        GlobalScope.launch {
            SentryHelper.initialize(this@App)
        }
    }

    companion object {
        val wsServer = WSServer()
        val webServer = WebServer()
    }
}
