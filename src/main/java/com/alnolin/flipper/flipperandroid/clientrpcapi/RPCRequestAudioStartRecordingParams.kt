/*
 * Carries start-recording request parameters as a free-form string-keyed map and converts it to
 * and from JSON text through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * The constructor copies every entry of elements into this map.
 */
class RPCRequestAudioStartRecordingParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    companion object {
        fun fromJson(json: String): RPCRequestAudioStartRecordingParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestAudioStartRecordingParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
