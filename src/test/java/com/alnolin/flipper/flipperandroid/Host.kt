/*
 * Test support that starts the app under Robolectric and talks to its local servers the way the
 * web UI would. Host drives MainActivity and its two WebViews to page finished, then reads the
 * HTTP and WebSocket addresses from the main view's URL. Rpc speaks JSON-RPC over that WebSocket
 * and matches replies by id or method, while Http makes plain blocking requests. Main-thread work
 * runs only when the test steps the main looper, so every wait goes through idleUntil, which steps
 * it while polling.
 */
package com.alnolin.flipper.flipperandroid

import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Plays the host's part under Robolectric: builds App and MainActivity through their lifecycle,
 * reports page finished to the splash's and the main view's WebViewClient (as a real WebView
 * engine would) and keeps the main looper running.
 */
class Host(intent: Intent? = null) {
    /**
     * setup() takes the activity through create, start, resume and visible before the init block
     * runs.
     */
    val controller: ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    val loadedUrl: Uri
    val webUrl: String
    val wsUrl: String

    /**
     * Order matters: finishing the splash page is what makes the main view load, so the main
     * view's URL is awaited before its own page finished is reported.
     */
    init {
        val splash = shadowOf(activity.splashWebView)
        splash.webViewClient.onPageFinished(activity.splashWebView, splash.lastLoadedUrl)
        idleUntil { shadowOf(activity.mainWebView).lastLoadedUrl != null }
        val main = shadowOf(activity.mainWebView)
        main.webViewClient.onPageFinished(activity.mainWebView, main.lastLoadedUrl)
        idle()
        loadedUrl = Uri.parse(main.lastLoadedUrl)
        // Both addresses are query parameters of the main view's URL; a missing one fails the test
        // at once.
        webUrl = loadedUrl.getQueryParameter("webUrl")!!
        wsUrl = loadedUrl.getQueryParameter("wsUrl")!!
    }

    fun close() {
        // The WebSocket is closed before the activity is destroyed.
        rpc?.close()
        controller.pause().stop().destroy()
    }

    private var rpc: Rpc? = null
    /**
     * Created on first use and shared by every later call on this Host.
     */
    fun rpc(): Rpc = rpc ?: Rpc(wsUrl).also { rpc = it }

    /**
     * Blocks the calling thread, and with it the main looper, until the server answers.
     */
    fun http(method: String, path: String, body: ByteArray? = null, headers: Map<String, String> = emptyMap()) =
        Http.request(method, webUrl + path, body, headers)

    /** Sends the request from a worker thread while the main looper runs; for handlers that wait on the UI. */
    fun httpAsync(method: String, path: String, body: ByteArray? = null, headers: Map<String, String> = emptyMap()): () -> Http.Response {
        // The worker thread does the request while the returned function steps the main looper
        // until a response has been queued, within idleUntil's 20-second limit.
        val result = LinkedBlockingQueue<Http.Response>()
        Thread { result.put(http(method, path, body, headers)) }.start()
        return {
            var response: Http.Response? = null
            idleUntil { result.poll()?.also { response = it } != null }
            response!!
        }
    }

    companion object {
        /**
         * Runs main-looper tasks that fall due within the next 500 ms of looper time.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        /**
         * The condition is checked before each step, so one that already holds returns without
         * idling. Each round runs 50 ms of looper time and then sleeps 10 ms of real time so that
         * background threads can progress; the assertion fails once the real-time deadline has
         * passed.
         */
        fun idleUntil(seconds: Long = 20, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + seconds * 1000
            while (!condition()) {
                assertTrue("timed out", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
        }
    }
}

/** A WebSocket client that speaks JSON-RPC as the web UI does. */
class Rpc(url: String) {
    /**
     * Only messages that parse as JSON objects go here; raw keeps every text frame received.
     */
    val messages = LinkedBlockingQueue<JSONObject>()
    val raw = LinkedBlockingQueue<String>()
    private val ids = AtomicInteger()
    /**
     * The callbacks run on the client's own thread, so both queues must be safe to use from
     * several threads.
     */
    private val client = object : WebSocketClient(URI(url)) {
        override fun onOpen(handshakedata: ServerHandshake?) {}
        override fun onMessage(message: String) {
            raw.put(message)
            try {
                messages.put(JSONObject(message))
            } catch (e: Exception) {
            }
        }
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception?) {}
    }

    init {
        // Fails the test if the handshake does not finish within 10 seconds.
        assertTrue(client.connectBlocking(10, TimeUnit.SECONDS))
    }

    fun close() = client.closeBlocking()

    fun send(text: String) = client.send(text)

    /** Sends a request with params {"values": values} without waiting for its response. */
    fun request(id: Int, method: String, values: String = "{}") =
        send("""{"jsonrpc":"2.0","id":$id,"method":"$method","params":{"values":$values}}""")

    /** Sends a request and waits for its response. */
    fun call(method: String, values: String = "{}"): JSONObject {
        // Ids count up from 1 for each Rpc. A message counts as the reply only without a method
        // field, so a server request that carries the same id is not taken.
        val id = ids.incrementAndGet()
        request(id, method, values)
        return next { it.optInt("id", -1) == id && !it.has("method") }
    }

    /** Waits for the next notification of the given method and returns its params. */
    fun notification(method: String): JSONObject = next { it.optString("method") == method }.getJSONObject("params")

    /**
     * Holds messages polled by next that did not match, so a later wait can still find them,
     * oldest first.
     */
    private val seen = mutableListOf<JSONObject>()

    /**
     * Each round looks through seen first and then drains the queue, parking messages that don't
     * match, until one matches or idleUntil times out; the match is then removed from seen if it
     * was parked there.
     */
    fun next(match: (JSONObject) -> Boolean): JSONObject {
        var found: JSONObject? = null
        Host.idleUntil {
            found = seen.firstOrNull(match)
            while (found == null) {
                val message = messages.poll() ?: break
                if (match(message)) found = message else seen.add(message)
            }
            found != null
        }
        seen.remove(found)
        return found!!
    }
}

object Http {
    class Response(val status: Int, val headers: Map<String, String>, val body: ByteArray) {
        val text get() = String(body)
    }

    fun request(method: String, url: String, body: ByteArray? = null, headers: Map<String, String> = emptyMap()): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        // A 3xx status is returned to the test as it is instead of being followed.
        connection.instanceFollowRedirects = false
        connection.requestMethod = method
        headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body) }
        }
        val status = connection.responseCode
        // Statuses of 400 and above have their body on the error stream, which can be null; that
        // gives an empty body.
        val stream = if (status >= 400) connection.errorStream else connection.inputStream
        val bytes = ByteArrayOutputStream().also { out -> stream?.use { it.copyTo(out) } }.toByteArray()
        // The null key holds the status line and is dropped; repeated headers are joined with
        // commas.
        val responseHeaders = connection.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") }
        return Response(status, responseHeaders, bytes)
    }

    /** A multipart/form-data body with one file field named "file". */
    fun multipart(content: ByteArray, filename: String = "upload.bin"): Pair<ByteArray, Map<String, String>> {
        // The boundary is fixed, so the content must not contain it.
        val boundary = "----hostboundary"
        val out = ByteArrayOutputStream()
        out.write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$filename\"\r\nContent-Type: application/octet-stream\r\n\r\n".toByteArray())
        out.write(content)
        out.write("\r\n--$boundary--\r\n".toByteArray())
        return out.toByteArray() to mapOf("Content-Type" to "multipart/form-data; boundary=$boundary")
    }
}
