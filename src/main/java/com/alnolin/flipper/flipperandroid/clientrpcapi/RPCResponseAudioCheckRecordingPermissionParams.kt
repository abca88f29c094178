/*
 * Carries the audio.checkRecordingPermission reply as a single required boolean, and converts it
 * to and from JSON through the package-level mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * audio.checkRecordingPermission response
 *
 */
data class RPCResponseAudioCheckRecordingPermissionParams(
    /**
     * TRUE if user granted permission
     *
     */
    @JsonProperty(required = true)
    val granted: Boolean
    ) {

    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        // Serializes this instance with the shared mapper, writing granted under its property
        // name; mapper failures surface as JsonProcessingException.
        return mapper.writeValueAsString(this)
    }

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): RPCResponseAudioCheckRecordingPermissionParams {
            return mapper.readValue(json, object : TypeReference<RPCResponseAudioCheckRecordingPermissionParams>() {
            })
        }
    }
}
