/*
 * Carries the audio.stopRecording reply, a single required file path, and converts it to and from
 * JSON through the package-level mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * audio.stopRecording response
 *
 */
data class RPCResponseAudioStopRecordingParams(
    @JsonProperty(required = true)
    val filePath: String
    ) {

    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): RPCResponseAudioStopRecordingParams {
            // Parses into the data class, whose filePath is a non-null String marked required for
            // Jackson.
            return mapper.readValue(json, object : TypeReference<RPCResponseAudioStopRecordingParams>() {
            })
        }
    }
}
