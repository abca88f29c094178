/*
 * Moves files between HTTP clients of the embedded NanoHTTPD server and the device, using the
 * activity's activityManager for save and load requests. The public saveAs and load entry points
 * block the server thread with runBlocking until their suspend counterparts return a Response.
 * saveAs copies an uploaded multipart temp file into the output stream the activityManager hands
 * back. load reads a stream from the activityManager and returns its path and text as JSON.
 * loadDataFile streams a file at a given path straight into the response.
 */
package com.alnolin.flipper.flipperandroid.server.controllers

import android.webkit.MimeTypeMap

import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.server.ResponseEntity

import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response

import java.io.File
import java.io.FileInputStream
import java.util.HashMap

import kotlinx.coroutines.runBlocking

import net.minidev.json.JSONObject

private const val TAG = "FilesHandler"

class FilesHandler {
    companion object {
        fun saveAs(
            mainActivity: MainActivity,
            session: IHTTPSession?
        ) = runBlocking { saveAsAsync(mainActivity, session) }

        private suspend fun saveAsAsync(
            mainActivity: MainActivity,
            session: IHTTPSession?
        ): Response {

            if (session == null || session.method != Method.POST) {
                return ResponseEntity.error("Not a POST request")
            }

            // parseBody fills this map with form field names mapped to paths of temporary files
            // holding the uploaded content, so "file" names the expected upload field.
            val files: MutableMap<String, String> = HashMap()
            session.parseBody(files)
            val tempFilePath = files["file"] ?: return ResponseEntity.error("No file in body")

            val paramFilenames = session.parameters.get("name")
            val filename = paramFilenames?.get(0) ?: return ResponseEntity.error("No filename given")
            // The last dot is used, so "notes.tar.gz" yields the extension "gz", and a name with
            // no dot is rejected before any save is requested.
            val dotPos = filename.lastIndexOf('.')
            if (dotPos < 0) {
                return ResponseEntity.error("Invalid file extension")
            }
            val extension = filename.substring(dotPos + 1)
            // Extensions the MimeTypeMap does not know give null here and end the request with an
            // error.
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (mime == null) {
                return ResponseEntity.error("Could not determine mime")
            }
            val activityManager = mainActivity.activityManager

            val fileStreamHandle = activityManager.requestSaveFile(mime, filename)

            // A save only happens when both a path and an output stream came back; otherwise the
            // request ends in an empty ok response, not an error.
            if (fileStreamHandle?.path != null && fileStreamHandle.fos != null) {
                FileInputStream(tempFilePath).use {
                    it.copyTo(fileStreamHandle.fos!!)
                }
                // The use block closes only the input stream, so the output stream is closed here
                // separately.
                fileStreamHandle.fos?.close()
                return ResponseEntity.ok("text/json", "{\"path\":\"${fileStreamHandle.path}\"}")
            }
            return ResponseEntity.ok()
        }

        fun load(
            mainActivity: MainActivity,
            session: IHTTPSession?
        ) = runBlocking { loadAsync(mainActivity, session) }

        private suspend fun loadAsync(
            mainActivity: MainActivity,
            session: IHTTPSession?
        ): Response {
            if (session == null || session.method != Method.GET) {
                return ResponseEntity.error("Not a GET request")
            }
            // Without an exts parameter only "txt" is used, and "txt,wav" becomes two extensions;
            // mapNotNull drops unknown ones, so mimes can end up empty.
            val fileExts = session.parameters.get("exts")?.get(0) ?: "txt"
            val mimes = fileExts.split(",").mapNotNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)}
            val activityManager = mainActivity.activityManager
            val fileStreamHandle = activityManager.requestLoadFile("*/*", mimes)
            if (fileStreamHandle?.path != null && fileStreamHandle.fis != null) {
                // The whole stream is read into memory as text; an absent reader gives an empty
                // string.
                val content = fileStreamHandle.fis?.bufferedReader()?.readText() ?: ""
                fileStreamHandle.fis?.close()
                // Building with JSONObject escapes both the path and the content, unlike the
                // string assembled by hand in saveAsAsync.
                return ResponseEntity.ok("text/json", JSONObject().apply {
                    this.set("file", fileStreamHandle.path)
                    this.set("content", content)
                }.toJSONString())
            }
            return ResponseEntity.notFound()
        }

        /**
         * The path is used as given; the ".wav" suffix selects audio/wav, any other existing file
         * is sent as text/plain, and the open stream is passed to the response.
         */
        fun loadDataFile(filePath: String): Response {
            val file = File(filePath)
            if (!file.exists()) {
                return ResponseEntity.notFound()
            }
            if (file.path.endsWith(".wav")) {
                return ResponseEntity.ok("audio/wav", file.inputStream())
            }
            return ResponseEntity.ok("text/plain", file.inputStream())
        }
    }
}
