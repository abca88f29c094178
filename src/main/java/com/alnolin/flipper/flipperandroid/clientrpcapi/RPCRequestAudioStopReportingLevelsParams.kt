/*
 * Carries stop-reporting-levels request parameters as a free-form string-keyed map and converts it
 * to and from JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestAudioStopReportingLevelsParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    companion object {
        fun fromJson(json: String): RPCRequestAudioStopReportingLevelsParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestAudioStopReportingLevelsParams>() {})
        }
    }

    /**
     * An empty map is written as an empty JSON object.
     */
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
