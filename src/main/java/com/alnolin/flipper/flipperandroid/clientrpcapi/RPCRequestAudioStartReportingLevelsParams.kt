/*
 * Carries start-reporting-levels request parameters as a string-keyed map with no fixed keys,
 * converted to and from JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestAudioStartReportingLevelsParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    companion object {
        fun fromJson(json: String): RPCRequestAudioStartReportingLevelsParams {
            // The anonymous TypeReference subclass keeps the full target type at runtime for the
            // mapper.
            return mapper.readValue(json, object : TypeReference<RPCRequestAudioStartReportingLevelsParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
