/*
 * Holds the audio.startRecording reply as a free-form string-keyed map, and converts it to and
 * from JSON.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * audio.startRecording response
 *
 */
class RPCResponseAudioStartRecordingParams(elements: Map<String, Any>) : HashMap<String, Any?>(elements) {

    /**
     * Since the class is a HashMap, it serializes as a JSON object of its entries, so an empty map
     * gives {}.
     */
    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): RPCResponseAudioStartRecordingParams {
            return mapper.readValue(json, object : TypeReference<RPCResponseAudioStartRecordingParams>() {
            })
        }
    }
}
