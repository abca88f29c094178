/*
 * Turns a NanoHTTPD POST session into a typed request, or null. fromHTTPSession parses the body
 * into a map, reads its postData entry and picks a subclass by the request URI. The one URI
 * matched decodes the body with the shared Jackson mapper into SentryEnabled.
 */
package com.alnolin.flipper.flipperandroid.server

import com.fasterxml.jackson.databind.DeserializationFeature
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIV1HTTPPostRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.HTTPPostSentryEnabledBodyV1
import com.alnolin.flipper.flipperandroid.clientrpcapi.mapper
import com.alnolin.flipper.flipperandroid.helpers.SentryHelper
import fi.iki.elonen.NanoHTTPD

sealed class HTTPPostRequest(val method: ClientAPIV1HTTPPostRequest, val params: Any) {
    companion object {
        fun fromHTTPSession(session: NanoHTTPD.IHTTPSession): HTTPPostRequest? {
            try {
                val files: MutableMap<String, String> = mutableMapOf()

                try {
                    // A body-parsing failure is reported but not rethrown, so the request goes on
                    // with whatever the map holds.
                    session.parseBody(files)
                } catch (e: Exception) {
                    SentryHelper.capture(e)
                }

                // NanoHTTPD stores a raw, non-multipart POST body under postData; with no entry,
                // the empty object "{}" is decoded instead.
                val params = files["postData"] ?: "{}"

                return when (session.uri) {
                    ClientAPIV1HTTPPostRequest.V1SentryEnabled.value -> {
                        // Reject bodies carrying fields the model does not know
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)
                        // Malformed JSON or an unknown field throws here, and the catch below
                        // turns that into null.
                        val obj =
                            mapper.readValue(params, HTTPPostSentryEnabledBodyV1::class.java)
                        SentryEnabled(obj)
                    }
                    else -> {
                        // This is thrown only to reach the catch below, so an unmatched URI also
                        // returns null.
                        throw Exception("Unknown session uri: ${session.uri}")
                    }
                }
            } catch (e: Exception) {
                // Unlike the body-parse failure, these errors are not sent to SentryHelper.
                return null
            }
        }
    }

    class SentryEnabled(params: HTTPPostSentryEnabledBodyV1): HTTPPostRequest(
        method = ClientAPIV1HTTPPostRequest.V1SentryEnabled, params = params
    )
}
