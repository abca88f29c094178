/*
 * Runs an embedded NanoHTTPD server on a port the system picks and routes each request by its URI
 * to the controller objects. `start` must succeed before requests are routed, since it stores the
 * activity that every handler receives, and `serve` refuses requests while the server isn't
 * running. A POST to the sentry-enabled route is answered inline by saving the flag in shared
 * preferences. Every other URI goes through an ordered chain of patterns where the first match
 * wins, with bundled web assets as the fallback. Each routed response is logged with its status,
 * method, MIME type and URI.
 */
package com.alnolin.flipper.flipperandroid.server

import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIV1HTTPPostRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.HTTPPostSentryEnabledBodyV1
import com.alnolin.flipper.flipperandroid.helpers.SentryHelper
import com.alnolin.flipper.flipperandroid.helpers.SharedPreferencesHelper
import com.alnolin.flipper.flipperandroid.server.controllers.ContentRequestHandler
import com.alnolin.flipper.flipperandroid.server.controllers.FilesHandler
import com.alnolin.flipper.flipperandroid.server.controllers.ProjectsRequestHandler
import com.alnolin.flipper.flipperandroid.server.controllers.UnitRequestHandler

import fi.iki.elonen.NanoHTTPD

private const val TAG = "WebServer"

// port 0 lets the system assign a free port
class WebServer : NanoHTTPD(0) {
    /**
     * Target of the `/debug` redirect; this class never assigns it, so it stays empty unless a
     * caller sets it.
     */
    var debugUrl: String = ""

    /**
     * Assigned only after `start()` succeeds, so a failed start leaves it uninitialised.
     */
    private lateinit var mainActivity: MainActivity

    fun start(mainActivity: MainActivity, cb: (port: Int) -> Unit) {
        try {
            // `start()` binds the socket before anything else, so `listeningPort` then reports the
            // port actually chosen for the port-0 request.
            start()
            this.mainActivity = mainActivity
            cb(listeningPort)
        } catch (e: Exception) {
             // The failure is reported but not rethrown, and the callback is skipped, so the
             // caller never receives a port.
             SentryHelper.capture(TAG, "Failed to start server: ${e.message}")
            try {
                stop()
            } catch(e: NullPointerException) {
                // server never started
                // no need to try to stop it
            }
        }
    }

    override fun serve(session: IHTTPSession): Response {
        if (!this.wasStarted()) {
            SentryHelper.capture(TAG, "Server not started when requested: ${session.uri}")
            return ResponseEntity.error("WebServer not started")
        }

        if (session.method == Method.POST) {
            // For multipart uploads the header map is rewritten in place via `tryUTF8`, so a later
            // `parseBody` decodes field text as UTF-8 when the client sent no charset.
            if (session.headers["content-type"]?.contains("multipart/form-data") == true) {
                val bodyEncoding = ContentType(session.headers["content-type"]).tryUTF8()
                val headers = session.headers
                headers["content-type"] = bodyEncoding.contentTypeHeader
            }
        }
        val uri = session.uri
        // A leading slash makes the first element empty, e.g. "/projects/x" gives ["", "projects",
        // "x"], so `uriParts[1]` is the first path segment.
        val uriParts = uri.split('/')
        val uriString = session.uri.toString()
        val response: Response

        if (session.method == Method.POST && uriString == ClientAPIV1HTTPPostRequest.V1SentryEnabled.value) {
                val requestBody = HTTPPostRequest.fromHTTPSession(session)
                if (requestBody != null) {
                    // A body that parses to any other method falls through to the error below.
                    when (requestBody.method) {
                        ClientAPIV1HTTPPostRequest.V1SentryEnabled -> {
                            SharedPreferencesHelper.setSentryEnabled(this.mainActivity, (requestBody.params as HTTPPostSentryEnabledBodyV1).enabled)
                            return ResponseEntity.ok()
                        }
                    }
                }

            return ResponseEntity.error("Could not parse body of post request")
        }


        // `containsMatchIn` matches anywhere in the URI, while the later patterns use `matches`
        // and need the whole URI. This check sits before the generic "/content/" branch, and the
        // "/content/tmp/" POST branch sits before it too, so reordering changes which handler
        // wins.
        if (Regex("/content/[^/]+/manifest\\.json").containsMatchIn(uriString)) {
            response = UnitRequestHandler.handle(this.mainActivity, session.uri ?: "")
        } else if (Regex("/files/saveAs").matches(uriString)) {
            response = FilesHandler.saveAs(this.mainActivity, session)
        } else if (Regex("/files/load").matches(uriString)) {
            response = FilesHandler.load(this.mainActivity, session)
        } else if (Regex("/debug").matches(uriString)) {
            response = ResponseEntity.redirect(this.debugUrl)
        } else if (uriString.startsWith("/content/tmp/") && session.method == Method.POST) {
            response = ContentRequestHandler.save(this.mainActivity, session)
        } else if (uriString.startsWith("/content/")) {
            response = ContentRequestHandler.serve(this.mainActivity, session)
        } else if (uriString.startsWith("/data/")) {
            // "/data/foo.json" is passed on as "/foo.json".
            response = FilesHandler.loadDataFile(uri.removePrefix("/data"))
        } else if (uriParts[1] == "projects") {
            response = ProjectsRequestHandler.handle(this.mainActivity, session)
        } else {
            response = ResponseEntity.webAsset(this.mainActivity, uri)
        }

        FlipperLogger.d(TAG, "${response.status} ${session.method} - ${response.mimeType} - ${session.uri}")

        return response
    }
}
