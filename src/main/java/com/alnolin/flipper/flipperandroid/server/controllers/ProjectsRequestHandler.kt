/*
 * Stores and serves project archives over the embedded server. A POST copies an uploaded file into
 * the stream from ProjectHandler.createSaveProjectStream, then records the project's display name
 * through SharedPreferencesHelper. A GET with more than two URI segments returns a single entry
 * read out of the stored project zip, and a shorter GET returns the whole archive as
 * application/zip. Every other method gets not found.
 */
package com.alnolin.flipper.flipperandroid.server.controllers

import android.content.Context

import com.alnolin.flipper.flipperandroid.helpers.SharedPreferencesHelper
import com.alnolin.flipper.flipperandroid.projects.ProjectHandler
import com.alnolin.flipper.flipperandroid.server.ResponseEntity

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.util.HashMap
import java.util.zip.ZipFile

private const val TAG = "ProjectsRequestHandler"

class ProjectsRequestHandler {
    companion object {
        fun handle(
            context: Context,
            session: IHTTPSession,
        ): Response {
            if (session.method == Method.POST) {
                val files: MutableMap<String, String> = HashMap()
                session.parseBody(files)
                val tempFilePath = files["file"]

                val paramProjectNames = session.parameters.get("name")
                // A request with no name parameter stores the project as "Undefined".
                val projectName = paramProjectNames?.get(0) ?: "Undefined"
                // The last URI segment is the project key, so "/projects/abc" stores under "abc".
                val projectPath = session.uri.split("/").last()
                if (tempFilePath.isNullOrEmpty()) {
                    return ResponseEntity.error("No project file")
                }
                // The temp upload is copied into the project's save stream, and both streams are
                // closed before the name is recorded.
                FileInputStream(tempFilePath).apply {
                    val outputStream =
                        ProjectHandler.createSaveProjectStream(context, projectPath)
                    copyTo(outputStream)
                    close()
                    outputStream.close()
                }
                SharedPreferencesHelper.setProjectName(context, projectPath, projectName)

                return ResponseEntity.ok()
            }
            if (session.method == Method.GET) {
                // Slashes are trimmed before counting, so "/projects/abc/icon.svg" has three
                // segments and takes this branch, while "/projects/abc" has two.
                if (session.uri.trim('/')
                        .split('/').size > 2
                ) {
                    // Entry inside the project archive, e.g. icon.svg
                    val projectPath = session.uri.split('/')[2]
                    // The untrimmed split starts with an empty segment, so index 2 is the project
                    // key and everything from index 3 is rejoined. For example,
                    // "/projects/abc/img/a.png" gives "abc" and "img/a.png".
                    val entryPath = session.uri.split('/').subList(3, session.uri.split('/').size).joinToString("/")
                    val projectFile = ProjectHandler.getProjectFile(context, projectPath)
                    // A missing icon.svg is answered with an empty SVG rather than not found. This
                    // default is also returned when the archive is missing or cannot be opened.
                    var response = if (entryPath == "icon.svg") ResponseEntity.emptySVG() else ResponseEntity.notFound()
                    if (!projectFile.exists() || projectFile.isDirectory) {
                        return response
                    }
                    // A file that cannot be opened as a zip falls back to the default response.
                    val zip = try {
                        ZipFile(projectFile)
                    } catch (ex: Exception) {
                        return response
                    }
                    val entry = zip.getEntry(entryPath)
                    if (entry != null) {
                        val entryInputStream = zip.getInputStream(entry)
                        // The entry is copied fully into memory because the zip is closed before
                        // the response body is sent.
                        val entryData = entryInputStream.let {
                            val baos = ByteArrayOutputStream()
                            it.copyTo(baos)
                            it.close()
                            baos.toByteArray().apply {
                                baos.close()
                            }
                        }
                        // The MIME type comes from the entry name's extension.
                        response = ResponseEntity.ok(NanoHTTPD.getMimeTypeForFile(entryPath), ByteArrayInputStream(entryData))
                    }
                    zip.close()
                    return response
                } else {
                    // Trailing slashes are trimmed here, so "/projects/abc/" still resolves to
                    // "abc".
                    val projectPath = session.uri.trimEnd('/').split('/').last()
                    val projectFile = ProjectHandler.getProjectFile(context, projectPath)
                    if (!projectFile.exists() || projectFile.isDirectory) {
                        return ResponseEntity.notFound()
                    }
                    // The open file stream is handed to the response, which sends the archive from
                    // it.
                    return FileInputStream(projectFile).let {
                        ResponseEntity.ok("application/zip", it)
                    }
                }
            }
            return ResponseEntity.notFound()
        }
    }
}
