/*
 * Drives the content RPC methods and the /content HTTP routes end to end. Each test starts a fresh
 * Host, sends JSON-RPC calls over its WebSocket, and checks the results through HTTP requests or
 * directly in the extra-content directory. Together the tests follow files from the temporary area
 * to their final place, and downloads from a local HTTP server. They also cover the fallback from
 * a requested language to en-US and then to the bundled assets, byte ranges, video frames served
 * through Robolectric's media shadows, and uploads.
 */
package com.alnolin.flipper.flipperandroid

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.alnolin.flipper.flipperandroid.content.ContentHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private lateinit var host: Host
    private lateinit var rpc: Rpc

    @Before
    fun setUp() {
        host = Host()
        rpc = host.rpc()
    }

    @After
    fun tearDown() = host.close()

    /**
     * Resolves a path inside extra content, so that a test can check files directly on disk.
     */
    private fun extra(path: String) = ContentHandler.getExtraContentPath(host.activity, path)

    /**
     * Returns the whole JSON-RPC reply, so a caller can check for either result or error.
     */
    private fun write(path: String, text: String) =
        rpc.call("/content/writeresource", JSONObject().put("localPath", path).put("resource", text).toString())

    @Test
    fun writeTmpConfirmCleanAndDelete() {
        assertTrue(write("de-DE/u1/a.json", "{\"a\":1}").has("result"))
        // A written resource is served over HTTP right away, under the same path below /content.
        assertEquals("{\"a\":1}", host.http("GET", "/content/de-DE/u1/a.json").text)

        // A temporary write lands under tmp/<tmpId>/<localPath> and not at its final place.
        rpc.call("/content/writetmpresource", """{"tmpId":"t1","localPath":"de-DE/u1/b.json","resource":"b"}""")
        assertTrue(extra("tmp/t1/de-DE/u1/b.json").exists())
        // Confirming moves every file of the tmpId to its final place and removes the tmp
        // directory.
        assertTrue(rpc.call("/content/confirmdownloadresource", """{"tmpId":"t1"}""").has("result"))
        assertEquals("b", extra("de-DE/u1/b.json").readText())
        assertFalse(extra("tmp/t1").exists())

        rpc.call("/content/writetmpresource", """{"tmpId":"t2","localPath":"c.json","resource":"c"}""")
        // cleantemp discards a tmp directory without moving anything.
        rpc.call("/content/cleantemp", """{"tmpId":"t2"}""")
        assertFalse(extra("tmp/t2").exists())

        assertTrue(rpc.call("/content/deleteresource", """{"localPath":"de-DE/u1/b.json"}""").has("result"))
        assertFalse(extra("de-DE/u1/b.json").exists())
        // A second delete of the same file answers with an error instead of a result.
        val missing = rpc.call("/content/deleteresource", """{"localPath":"de-DE/u1/b.json"}""")
        assertEquals("Resource not found", missing.getJSONObject("error").getString("message"))

        assertTrue(rpc.call("/content/deletecontent").has("result"))
        // The directory is checked only after the contentdeleted notification arrives.
        rpc.notification("/content/contentdeleted")
        assertFalse(extra("de-DE").exists())
    }

    @Test
    fun downloadFromAUrlIntoTmpAndReportFailures() {
        // Port 0 lets the system pick a free loopback port, which is read back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/file.bin") { exchange ->
            val body = "remote".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}"
            val ok = rpc.call("/content/downloadresource", """{"tmpId":"d1","remoteUrl":"$url/file.bin","localPath":"en-US/f.bin"}""")
            assertTrue(ok.has("result"))
            assertEquals("remote", extra("tmp/d1/en-US/f.bin").readText())

            val failed = rpc.call("/content/downloadresource", """{"tmpId":"d2","remoteUrl":"$url/missing","localPath":"x.bin"}""")
            // The local server answers 404 for this path, and the error message names the
            // FileNotFoundException that HttpURLConnection raises for it.
            assertTrue(failed.getJSONObject("error").getString("message").contains("FileNotFoundException"))
            // Cancelling the tmpId of a failed download still answers with a result.
            assertTrue(rpc.call("/content/cancelsdownloadresources", """{"tmpId":"d2"}""").has("result"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun openLinkStartsAViewIntent() {
        assertTrue(rpc.call("/content/openlink", """{"link":"https://example.com/a"}""").has("result"))
        // Robolectric records the intent of the activity started by openlink.
        val intent = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/a", intent.dataString)
    }

    /**
     * Builds one unit entry for a manifest; activities is a comma-joined list of activity entries.
     */
    private fun unit(id: String, activities: String) =
        """{"id":"$id","title":"T","description":"D","video":{},"activities":[$activities]}"""

    private fun activity(id: String) =
        """{"id":"$id","description":"","duration":"","image":"","level":"","subtitle":"","title":"","required":[]}"""

    @Test
    fun unitManifestFallsBackFromLanguageToEnglishToBundled() {
        // With nothing downloaded yet, the en-US manifest comes from the bundled assets, whose id
        // is unitplans.
        val bundled = JSONObject(host.http("GET", "/content/en-US/manifest.json").text)
        assertEquals("unitplans", bundled.getString("id"))

        // u1 lists only a1, whose manifest is written next; u2 lists a2 and a3, and a3 is never
        // written.
        write("de-DE/manifest.json", """{"id":"lobby-de","units":[${unit("u1", activity("a1"))},${unit("u2", activity("a2") + "," + activity("a3"))}]}""")
        write("de-DE/u1/activities/a1/manifest.json", "{}")
        write("de-DE/u2/activities/a2/manifest.json", "{}")
        val lobby = JSONObject(host.http("GET", "/content/de-DE/manifest.json").text)
        assertEquals("lobby-de", lobby.getString("id"))
        val units = lobby.getJSONArray("units")
        assertFalse(units.getJSONObject(0).getBoolean("unavailableOffline"))
        // A unit with any activity manifest missing is marked unavailableOffline: u1 is complete,
        // u2 lacks a3.
        assertTrue(units.getJSONObject(1).getBoolean("unavailableOffline"))

        write("en-US/manifest.json", """{"id":"lobby-en","units":[]}""")
        // fr-FR has no manifest of its own, so the downloaded en-US one wins over the bundled one.
        assertEquals("lobby-en", JSONObject(host.http("GET", "/content/fr-FR/manifest.json").text).getString("id"))
    }

    @Test
    fun contentFilesRangesAndVideoFrames() {
        write("en-US/u1/text.txt", "0123456789")
        // Downloaded first, then the en-US path of a German request.
        write("de-DE/u1/text.txt", "deutsch")
        assertEquals("deutsch", host.http("GET", "/content/de-DE/u1/text.txt").text)
        // fr-FR has no text.txt, so the en-US copy is served.
        assertEquals("0123456789", host.http("GET", "/content/fr-FR/u1/text.txt").text)
        // A path that is not a lobby request reaches the bundled assets.
        assertTrue(host.http("GET", "/content/en-US//manifest.json").text.contains("unitplans"))
        // A file found neither among downloads nor among the bundled assets gives 404.
        assertEquals(404, host.http("GET", "/content/en-US/none.txt").status)

        val part = host.http("GET", "/content/en-US/u1/text.txt", headers = mapOf("Range" to "bytes=2-5"))
        assertEquals(206, part.status)
        // Both ends are inclusive: bytes 2 to 5 give four characters out of the total of 10.
        assertEquals("2345", part.text)
        assertEquals("bytes 2-5/10", part.headers["Content-Range"])
        // A header with two ranges is refused with 416.
        assertEquals(416, host.http("GET", "/content/en-US/u1/text.txt", headers = mapOf("Range" to "bytes=0-1,3-4")).status)

        write("en-US/u1/clip.mp4", "video")
        val path = extra("en-US/u1/clip.mp4").absolutePath
        // Robolectric's media shadows are fed by path. frame=10 at 25 frames per second lands on
        // 10/25 s = 400 000 µs, the time for which a bitmap is registered.
        val format = MediaFormat.createVideoFormat("video/avc", 4, 4).apply { setInteger(MediaFormat.KEY_FRAME_RATE, 25) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, ByteArray(0))
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        ShadowMediaMetadataRetriever.addFrame(path, 400_000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))

        val frame = host.http("GET", "/content/en-US/u1/clip.mp4?frame=10")
        assertEquals(200, frame.status)
        assertEquals("image/png", frame.headers["Content-Type"])
        // frame=meta answers with JSON that holds the duration and the frame rate as strings.
        val meta = JSONObject(host.http("GET", "/content/en-US/u1/clip.mp4?frame=meta").text)
        assertEquals("2000", meta.getString("durationMs"))
        assertEquals("25", meta.getString("frameRate"))

        // Frames of bundled files are read from a copy in the cache, which doesn't stay there.
        host.http("GET", "/content/en-US//manifest.json?frame=meta")
        // A frame request for a file that does not exist also answers 404.
        assertEquals(404, host.http("GET", "/content/de-DE/u1/bundled.mp4?frame=3").status)
        assertTrue(host.activity.cacheDir.list()!!.none { it.startsWith("manifest") || it.startsWith("bundled") })
    }

    @Test
    fun uploadIntoTmpRefusesParentPaths() {
        // Builds a multipart body with a single file field.
        val (body, headers) = Http.multipart("uploaded".toByteArray())
        // A POST below /content/tmp/<tmpId>/ stores the uploaded file in that tmp directory.
        assertEquals(200, host.http("POST", "/content/tmp/up1/en-US/u1/file.txt", body, headers).status)
        assertEquals("uploaded", extra("tmp/up1/en-US/u1/file.txt").readText())
        // A path with parent segments fails with 500 and writes nothing outside the app's
        // directories.
        assertEquals(500, host.http("POST", "/content/tmp/up1/../../escape.txt", body, headers).status)
        assertFalse(File(host.activity.filesDir, "escape.txt").exists())
    }
}
