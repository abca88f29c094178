/*
 * Builds the NanoHTTPD responses the local server sends, and each one carries
 * Access-Control-Allow-Origin: * so pages from any origin can read them. A byte-range request goes
 * through parseRangeHeader, then adjustedRange clamps it against the size from length(), and
 * partialContent answers 206 with Content-Range. A RangeNotSatisfiable thrown anywhere on that
 * path becomes a 416. webAsset maps a request path to a file under the app's web assets and
 * streams it with a one-day cache lifetime.
 */
package com.alnolin.flipper.flipperandroid.server

import android.content.Context
import android.webkit.MimeTypeMap

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.newChunkedResponse
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse

import java.io.FileNotFoundException
import java.io.InputStream

import java.io.FileInputStream

/**
 * Body of emptySVG(): a well-formed SVG with nothing to draw.
 */
const val EMPTY_SVG =
    """<?xml version="1.0" standalone="no"?><svg viewBox="0 0 0 0"  version="1.1" xmlns="http://www.w3.org/2000/svg"></svg>"""

const val ONE_MEGA_BYTE = 1048576
/**
 * Seconds in one day, used as the Cache-Control max-age.
 */
const val MAX_AGE_1_DAY = 86400

/**
 * Splits "bytes=200-299" into (200, 299), and an empty side becomes null, so "bytes=-500" gives
 * (null, 500) and "bytes=200-" gives (200, null). A unit other than bytes, or a comma after the
 * value's first character, throws RangeNotSatisfiable.
 */
fun parseRangeHeader(header: String): Pair<Long?, Long?> {
    val params = header.split("=")
    if (params[0] != "bytes") {
        throw RangeNotSatisfiable("Can only handle byte ranges")
    }
    val value = params[1]
    if (value.indexOf(",") > 0) {
        throw RangeNotSatisfiable("Can't handle multiple byte ranges")
    }
    val values = value.split("-")
    val start = if (values[0] == "") null else values[0].toLong()
    val len = if (values[1] == "") null else values[1].toLong()
    return Pair(start, len)
}

fun contentRangeHeader(start: Long, end: Long, length: Long): String {
    return "bytes $start-$end/$length"
}

/**
 * Returns (from, to, length) with to inclusive. For length 1000: (null, 5000) gives (0, 999,
 * 1000), (200, 5000) gives (200, 999, 1000), and (1000, null) throws.
 */
fun adjustedRange(start: Long?, end: Long?, length: Long): Triple<Long, Long, Long> {
    // "bytes=-N" asks for the last N bytes, and an end past the last byte stops at it
    if (start == null) {
        return Triple(maxOf(length - (end ?: length), 0L), length - 1L, length)
    }
    if (start >= length) {
        throw RangeNotSatisfiable("Range starts past the end")
    }
    return Triple(start, minOf(end ?: (length - 1L), length - 1L), length)
}

/**
 * A FileInputStream is sized from its channel without reading it. Any other stream is read to the
 * end in 1 MiB chunks and then reset(), which the caller relies on to bring the stream back to its
 * start before serving it.
 */
fun length(inputStream: InputStream): Long {
    if (inputStream is FileInputStream) {
        return inputStream.channel.size()
    } else {
        val buffer = ByteArray(ONE_MEGA_BYTE)
        var length: Long = 0
        var current = inputStream.read(buffer)
        while (current >= 0) {
            length += current
            current = inputStream.read(buffer)
        }
        inputStream.reset()
        return length
    }
}

class ResponseEntity {
    companion object {
        fun notFound(): NanoHTTPD.Response {
            val response = newFixedLengthResponse(
                NanoHTTPD.Response.Status.NOT_FOUND,
                "text/plain",
                "Asset not found"
            )
            response.addHeader("Access-Control-Allow-Origin", "*")
            return response
        }

        /**
         * Uses chunked transfer because the stream's length is not known beforehand.
         */
        fun ok(mimeType: String, fis: InputStream, allowCache: Boolean = false): NanoHTTPD.Response {
            val response = newChunkedResponse(NanoHTTPD.Response.Status.OK, mimeType, fis)
            response.addHeader("Access-Control-Allow-Origin", "*")
            if (allowCache) {
                response.addHeader("Cache-Control", "max-age=${MAX_AGE_1_DAY}")
            }
            return response
        }

        fun ok(mimeType: String, content: String, allowCache: Boolean = false): NanoHTTPD.Response {
            val response = newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mimeType, content)
            response.addHeader("Access-Control-Allow-Origin", "*")
            if (allowCache) {
                response.addHeader("Cache-Control", "max-age=${MAX_AGE_1_DAY}")
            }
            return response
        }

        /**
         * Empty 200 that also tells the client to close the connection afterwards.
         */
        fun ok(): NanoHTTPD.Response {
            val response = newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "")
            response.addHeader("Connection", "close")
            response.addHeader("Access-Control-Allow-Origin", "*")
            return response
        }


        /**
         * length() runs before skip(), so the bytes are counted before the start is skipped. For
         * example, "bytes=200-299" on 1000 bytes skips 200 and sends 100 with "bytes
         * 200-299/1000". The also block gives both the 206 and the 416 the CORS and one-day cache
         * headers.
         */
        fun partialContent(rangeHeader: String, mimeType: String, inputStream: InputStream): NanoHTTPD.Response {
            return try {
                val (start, end) = parseRangeHeader(rangeHeader)
                val (from, to, length) = adjustedRange(start, end, length(inputStream))
                if (from > 0) {
                    inputStream.skip(from)
                }
                val response = newFixedLengthResponse(
                    NanoHTTPD.Response.Status.PARTIAL_CONTENT,
                    mimeType,
                    inputStream,
                    to - from + 1
                )
                response.addHeader("Content-Range", contentRangeHeader(from, to, length))
                response
            } catch (e: RangeNotSatisfiable) {
                newFixedLengthResponse(
                    NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE,
                    "text/plain",
                    e.message
                )
            }.also {
                it.addHeader("Access-Control-Allow-Origin", "*")
                it.addHeader("Cache-Control", "max-age=${MAX_AGE_1_DAY}")
            }
        }

        fun error(msg: String): NanoHTTPD.Response {
            val response =
                newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", msg)
            response.addHeader("Access-Control-Allow-Origin", "*")
            return response
        }

        fun emptySVG(): NanoHTTPD.Response {
            val response = newFixedLengthResponse(
                NanoHTTPD.Response.Status.OK,
                "image/svg+xml",
                EMPTY_SVG
            )
            response.addHeader("Access-Control-Allow-Origin", "*")
            return response
        }

        /**
         * "/js/app.js" opens "web/js/app.js". Leading slashes are trimmed so the path stays under
         * the web folder, and a missing file gives 404.
         */
        fun webAsset(ctx: Context, uri: String): NanoHTTPD.Response {
            if (uri.isEmpty()) {
                return notFound()
            }
            val fis = try {
                ctx.assets.open("web" + "/" + uri.trimStart('/'))
            } catch (e: FileNotFoundException) {
                return notFound()
            }
            val ext = MimeTypeMap.getFileExtensionFromUrl(uri)
            // When Android's map has no type for the extension, the file is labelled text/json.
            val mimeType: String = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "text/json"
            return ok(mimeType, fis, true)
        }

        /**
         * 307 with url in Location and an empty body.
         */
        fun redirect(url: String): NanoHTTPD.Response {
            val response = newFixedLengthResponse(NanoHTTPD.Response.Status.TEMPORARY_REDIRECT, "text/plain", "")
            response.addHeader("Access-Control-Allow-Origin", "*")
            response.addHeader("Location", url)
            return response
        }
    }

}
