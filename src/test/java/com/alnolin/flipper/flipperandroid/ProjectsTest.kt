/*
 * Robolectric tests for the project store and the file pickers, driven through a started Host over
 * its JSON-RPC channel and its HTTP server. archive builds small zip projects in memory,
 * viewIntent writes them to the cache directory and wraps them in a VIEW intent, and manifestOf
 * reads the manifest back out of the stored project through ProjectHandler. Each test stores its
 * Host in the host field, so tearDown can close it even after a failed assertion. answerPicker
 * waits for the activity to ask for a picker result and then delivers a chosen answer, which lets
 * a pending httpAsync request finish.
 */
package com.alnolin.flipper.flipperandroid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.alnolin.flipper.flipperandroid.projects.ProjectHandler
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    /**
     * Set through also in each test so tearDown closes whichever Host was started; it stays null
     * if a test fails before starting one, and the safe call then skips closing.
     */
    private var host: Host? = null
    /**
     * Computed on each access, so it reads the cache directory of the application Robolectric has
     * set up for the current test.
     */
    private val dir get() = RuntimeEnvironment.getApplication().cacheDir

    @After
    fun tearDown() {
        host?.close()
    }

    /**
     * Builds a project archive in memory: an optional icon.svg that holds the id, a manifest.json
     * with id, name and type, and a body entry holding {} unless body is null.
     * projectsOverHttpAndRpc compares a download with a fresh call of this, so it expects the
     * stored archive to come back unchanged.
     */
    private fun archive(id: String, name: String, icon: Boolean = true, body: String? = "scratch.sb3"): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the ZipOutputStream, which writes the end of the archive before out is read
        // below; reading out inside the block would give an unfinished zip.
        ZipOutputStream(out).use { zip ->
            fun entry(path: String, text: String) {
                zip.putNextEntry(ZipEntry(path))
                zip.write(text.toByteArray())
            }
            if (icon) entry("icon.svg", "<svg id=\"$id\"/>")
            entry("manifest.json", """{"id":"$id","name":"$name","type":"word-blocks"}""")
            // With body = null the archive holds only the icon and the manifest, and the first
            // test uses that as a file that must not be imported.
            body?.let { entry(it, "{}") }
        }
        return out.toByteArray()
    }

    /**
     * Writes the bytes to a named file in the cache directory and returns a VIEW intent for its
     * file Uri, as when another app hands a .lms file to this one.
     */
    private fun viewIntent(bytes: ByteArray, name: String): Intent {
        val file = File(dir, name).apply { writeBytes(bytes) }
        return Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
    }

    /**
     * Walks the stored project's zip entry by entry until it reaches manifest.json; nextEntry
     * gives null at the end, so a project without a manifest fails here with a
     * NullPointerException instead of looping forever.
     */
    private fun manifestOf(id: String, context: android.content.Context): JSONObject {
        ZipInputStream(ProjectHandler.getProjectFile(context, id).inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry!!
                if (entry.name == "manifest.json") return JSONObject(zip.readBytes().decodeToString())
            }
        }
    }

    @Test
    fun openingAProjectFileStoresAUniquelyNamedClone() {
        // The activity is launched with the VIEW intent, so the import happens at start; the
        // archive's manifest says id orig and name Robot.
        val started = Host(viewIntent(archive("orig", "Robot"), "robot.lms")).also { host = it }
        val rpc = started.rpc()
        val initial = rpc.call("/projects/initialprojects").getJSONObject("result").getJSONArray("projectIds")
        val firstId = initial.getString(0)
        // The stored copy gets a fresh id instead of the archive's orig, and its rewritten
        // manifest carries that new id while keeping the name.
        assertNotEquals("orig", firstId)
        assertEquals(firstId, manifestOf(firstId, started.activity).getString("id"))
        assertEquals("Robot", manifestOf(firstId, started.activity).getString("name"))

        // A second import of the same archive arrives as a new intent while the app is running, so
        // its id comes in an open notification instead of the initial list. The name clash is
        // settled with a counter, so Robot becomes Robot - 1.
        started.controller.newIntent(viewIntent(archive("orig", "Robot"), "robot2.lms"))
        val secondId = rpc.notification("/projects/opennotification").getJSONArray("ids").getString(0)
        assertNotEquals(firstId, secondId)
        assertEquals("Robot - 1", manifestOf(secondId, started.activity).getString("name"))

        val before = ProjectHandler.getProjectsList(started.activity).size
        // An archive with no body entry must be refused: after Host.idle the project count is the
        // same as before.
        started.controller.newIntent(viewIntent(archive("x", "Not a project", body = null), "other.lms"))
        Host.idle()
        assertEquals(before, ProjectHandler.getProjectsList(started.activity).size)
    }

    @Test
    fun projectsOverHttpAndRpc() {
        val started = Host().also { host = it }
        val rpc = started.rpc()
        // Uploads are multipart POSTs to /projects/<id> with the name in the query; p2 is built
        // without icon.svg.
        val (body, headers) = Http.multipart(archive("p1", "First"))
        assertEquals(200, started.http("POST", "/projects/p1?name=First", body, headers).status)
        val (plain, plainHeaders) = Http.multipart(archive("p2", "Second", icon = false))
        started.http("POST", "/projects/p2?name=Second", plain, plainHeaders)

        val zip = started.http("GET", "/projects/p1")
        assertEquals("application/zip", zip.headers["Content-Type"])
        // The download must be byte for byte the uploaded archive and must be served as
        // application/zip.
        assertTrue(zip.body.contentEquals(archive("p1", "First")))
        assertEquals("<svg id=\"p1\"/>", started.http("GET", "/projects/p1/icon.svg").text)
        // p2 was uploaded without an icon, yet the test still expects some svg back rather than an
        // error.
        assertTrue(started.http("GET", "/projects/p2/icon.svg").text.contains("<svg"))
        assertEquals(404, started.http("GET", "/projects/none").status)

        val list = rpc.call("/projects/list").getJSONObject("result").getJSONArray("projects")
        // Keys the listed projects by id so the checks below don't depend on list order; size must
        // equal the archive length in bytes.
        val names = (0 until list.length()).map { list.getJSONObject(it) }.associate { it.getString("id") to it }
        assertEquals("First", names["p1"]!!.getString("name"))
        assertEquals(archive("p1", "First").size.toDouble(), names["p1"]!!.getDouble("size"), 0.0)
        assertTrue(names["p1"]!!.has("created") && names["p1"]!!.has("lastsaved"))

        // Sharing must start an ACTION_SEND activity whose data is a content Uri under the app's
        // <package>.provider authority. It must also leave a copy named after the project,
        // First.lms, under filesDir/share.
        assertTrue(rpc.call("/projects/share", """{"projectId":"p1"}""").has("result"))
        val share = shadowOf(started.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("content", share.data!!.scheme)
        assertEquals(started.activity.packageName + ".provider", share.data!!.authority)
        assertTrue(File(started.activity.filesDir, "share/First.lms").exists())

        // After delete, the project is gone from HTTP as well.
        assertTrue(rpc.call("/projects/delete", """{"projectId":"p1"}""").has("result"))
        assertEquals(404, started.http("GET", "/projects/p1").status)
    }

    /**
     * Waits through Host.idleUntil until the activity has started an activity for a result, checks
     * that intent's action, then delivers result and data as if the user had answered the picker.
     */
    private fun answerPicker(started: Host, expectedAction: String, result: Int, data: Intent?) {
        val shadow = shadowOf(started.activity)
        var request: Intent? = null
        // nextStartedActivityForResult removes the entry it returns, so the intent is kept in
        // request the first time it shows up.
        Host.idleUntil { shadow.nextStartedActivityForResult?.intent?.also { request = it } != null }
        assertEquals(expectedAction, request!!.action)
        shadow.receiveResult(request, result, data)
    }

    @Test
    fun saveAsAndLoadThroughThePickers() {
        val started = Host().also { host = it }
        val (body, headers) = Http.multipart("hello".toByteArray())
        val target = File(dir, "picked.txt")
        // httpAsync is needed because this request can only finish after the picker answers;
        // calling save() afterwards gives the response.
        val save = started.httpAsync("POST", "/files/saveAs?name=a.txt", body, headers)
        answerPicker(started, Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        // The response reports the Uri the picker returned, and the uploaded bytes end up in that
        // file.
        assertEquals(Uri.fromFile(target).toString(), JSONObject(save().text).getString("path"))
        assertEquals("hello", target.readText())

        // With no name, or with a name that has no extension, the request is refused with a plain
        // text message.
        assertEquals("No filename given", started.http("POST", "/files/saveAs", body, headers).text)
        assertEquals("Invalid file extension", started.http("POST", "/files/saveAs?name=noext", body, headers).text)

        // exts is a comma-separated list of allowed extensions; the answer carries the file's
        // content as text and its Uri.
        val load = started.httpAsync("GET", "/files/load?exts=txt,json")
        answerPicker(started, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        val loaded = JSONObject(load().text)
        assertEquals("hello", loaded.getString("content"))
        assertEquals(Uri.fromFile(target).toString(), loaded.getString("file"))

        val cancelled = started.httpAsync("GET", "/files/load?exts=txt")
        // A cancelled picker makes the pending load answer 404.
        answerPicker(started, Intent.ACTION_GET_CONTENT, Activity.RESULT_CANCELED, null)
        assertEquals(404, cancelled().status)
    }

    @Test
    fun dataFilesAreServedByAbsolutePath() {
        val started = Host().also { host = it }
        val file = File(dir, "notes.txt").apply { writeText("data") }
        // /data is followed by an absolute filesystem path, so the path's own leading slash
        // completes the URL; Content-Type follows the file extension.
        val response = started.http("GET", "/data${file.absolutePath}")
        assertEquals("data", response.text)
        assertEquals("text/plain", response.headers["Content-Type"])
        assertEquals(404, started.http("GET", "/data${file.absolutePath}.missing").status)
        assertFalse(File(dir, "x").exists())
    }
}
