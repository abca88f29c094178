/*
 * Carries stop-recording request parameters as a free-form string-keyed map and converts it to and
 * from JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestAudioStopRecordingParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    companion object {
        fun fromJson(json: String): RPCRequestAudioStopRecordingParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestAudioStopRecordingParams>() {})
        }
    }

    /**
     * Writes the map's current entries as one JSON object, so later put calls change the output.
     */
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
