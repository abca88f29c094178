/*
 * Stores and serves unit content over HTTP. `save` takes one uploaded multipart file and writes it
 * as a temporary resource of the unit named in the URI. `serve` expands the URI into candidate
 * relative paths for the default language and tries downloaded content first, then bundled assets,
 * and returns 404 only when both find nothing. A single `frame` query parameter changes the reply
 * from the file to one decoded video frame, or to duration and frame-rate JSON when its value is
 * "meta". Plain files are streamed, honouring a Range header.
 */
package com.alnolin.flipper.flipperandroid.server.controllers

import android.content.Context
import android.media.MediaMetadataRetriever

import com.alnolin.flipper.flipperandroid.BuildConfig
import com.alnolin.flipper.flipperandroid.content.ContentHandler
import com.alnolin.flipper.flipperandroid.feature.videoutil.VideoUtil
import com.alnolin.flipper.flipperandroid.server.ResponseEntity

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

class ContentRequestHandler {
    companion object {
        private const val TAG = "ContentRequestHandler"

        fun save(context: Context, session: IHTTPSession): Response {
            if (session.method != Method.POST) {
                return ResponseEntity.error("Not a POST request")
            }

            val files = HashMap<String, String>()
            // `parseBody` fills `files` with form field name to the path of the temporary file
            // holding that upload.
            session.parseBody(files)

            val uri = session.uri
            val uriParts = uri.split("/")
            // For "/content/tmp/my-unit/img/a.png" the parts are ["", "content", "tmp", "my-unit",
            // "img", "a.png"], giving slug "my-unit" and path "img/a.png". For "/content/tmp/" the
            // slug is "" and the check below rejects it.
            val unitSlug = uriParts[3]
            val filePath = uriParts.subList(4, uriParts.size).joinToString("/")
            val file = files["file"]

            // Every segment from the slug onward is checked, so "." or ".." segments and
            // backslashes in either the slug or the file path are refused.
            if (unitSlug.isEmpty() || !uriParts.subList(3, uriParts.size).all { isPathSegment(it) }) {
                return ResponseEntity.error("Invalid path")
            }

            if (file.isNullOrEmpty() || !File(file).exists()) {
                return ResponseEntity.error("No file")
            }

            // `use` closes the upload stream once `writeTmpResource` returns or throws.
            FileInputStream(file).use { ContentHandler.writeTmpResource(context, unitSlug, filePath, it) }
            return ResponseEntity.ok()
        }

        fun serve(context: Context, session: IHTTPSession): Response {
            val language = BuildConfig.DEFAULT_LANGUAGE

            val relativePaths = ContentHandler.getRelativePaths(session.uri, language)

            // Each helper returns null when none of the candidate paths exist, letting the elvis
            // chain fall through to the next source.
            return serveDownloadedContent(context, session, relativePaths)
                ?: serveBundledContent(context, session, relativePaths) ?: ResponseEntity.notFound()
        }

        private fun serveDownloadedContent(
            context: Context,
            session: IHTTPSession,
            relativePaths: List<String>
        ): Response? {
            // The first existing regular file wins, so the order of `relativePaths` sets the
            // lookup priority.
            for (path in relativePaths) {
                val file = ContentHandler.getExtraContentPath(context, path)
                if (file.exists() && file.isFile) {
                    val frameQueryParameter = getFrameQueryParameter(session)
                    if (frameQueryParameter != null) {
                        if (frameQueryParameter.equals("meta")) {
                            return serveFrameMetaFromVideoFile(file)
                        }
                        // Any value other than "meta" is read as a frame number.
                        return VideoUtil.serveFrameFromVideoFile(file, frameQueryParameter.toInt())
                    }
                    return getResponse(session, FileInputStream(file))
                }
            }
            return null
        }

        private fun serveBundledContent(
            context: Context,
            session: IHTTPSession,
            relativePaths: List<String>
        ): Response? {
            // Any exception here, such as a missing asset, a failed temp copy or a non-numeric
            // frame, moves on to the next candidate path. When every path fails the caller ends
            // with 404.
            for (path in relativePaths) {
                try {
                    val frameQueryParameter = getFrameQueryParameter(session)
                    if (frameQueryParameter != null) {
                        // The asset is copied out because the frame and metadata readers take a
                        // `File`, not an asset stream.
                        val assetFile = getTmpFileFromVideoAsset(context, "content/$path")
                        // The copy is needed only while the frame or the metadata is read
                        try {
                            if (frameQueryParameter.equals("meta")) {
                                return serveFrameMetaFromVideoFile(assetFile)
                            }
                            return VideoUtil.serveFrameFromVideoFile(
                                assetFile,
                                frameQueryParameter.toInt()
                            )
                        } finally {
                            // Runs whether serving succeeds or throws, so the cache never keeps
                            // the copy.
                            assetFile.delete()
                        }
                    }
                    return getResponse(session, context.assets.open("content/$path"))
                } catch (e: Exception) {
                    // try the next path
                }
            }
            return null
        }

        private fun isPathSegment(segment: String): Boolean {
            return segment != "." && segment != ".." && !segment.contains('\\')
        }

        private fun getFrameQueryParameter(session: IHTTPSession): String? {
            val frameParam = session.parameters["frame"]
            // Only a lone value counts: "?frame=1&frame=2" yields null and the whole file is
            // served.
            return if (frameParam != null && frameParam.size == 1) frameParam.first() else null
        }

        private fun getTmpFileFromVideoAsset(context: Context, assetPath: String): File {
            // The prefix comes from the asset's base name and the suffix from its extension, and
            // the file is created in the app cache directory.
            val file = File.createTempFile(
                File(assetPath).nameWithoutExtension,
                assetPath.substringAfterLast('.', ""),
                context.cacheDir
            )

            try {
                FileOutputStream(file).use { outputStream ->
                    context.assets.open(assetPath).use { inputStream -> inputStream.copyTo(outputStream) }
                }
            } catch (e: Exception) {
                // A path that isn't bundled leaves no empty copy behind
                file.delete()
                throw e
            }

            return file
        }

        private fun serveFrameMetaFromVideoFile(file: File): Response {
            val durationMs = getDurationMs(file)
            val frameRate = VideoUtil.getFrameRate(file)

            // Both values are written as JSON strings, and `durationMs` is "-1" when the video
            // reports no duration.
            return ResponseEntity.ok(
                "text/json",
                "{\"durationMs\":\"$durationMs\", \"frameRate\":\"$frameRate\"}"
            )
        }

        private fun getDurationMs(file: File): Int {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)
                val time: String? = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

                // The duration metadata is a millisecond count as text; when it is absent the
                // result is -1.
                return time?.toInt() ?: -1
            } finally {
                // Released in `finally` so the native retriever is freed even when `setDataSource`
                // throws.
                retriever.release()
            }
        }

        /**
         * Returns a response containing the file from the [InputStream].
         * Allows for streaming using video/audio range headers
         */
        private fun getResponse(session: IHTTPSession, inputStream: InputStream): Response {
            val rangeHeader = session.headers["range"]
            // The MIME type is guessed from the URI's extension, not from the stream content.
            val mimeType = NanoHTTPD.getMimeTypeForFile(session.uri)
            if (rangeHeader == null) {
                return ResponseEntity.ok(mimeType, inputStream, true)
            }
            // Parsing the Range header and building the partial response is left to
            // `ResponseEntity.partialContent`.
            return ResponseEntity.partialContent(rangeHeader, mimeType, inputStream)
        }
    }
}
