/*
 * Carries free-form JSON object params as a string-keyed map and round-trips them through the
 * shared mapper; malformed input throws JsonProcessingException.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseRequestRatingParams(elements: Map<String, Any?>) : HashMap<String, Any?>(elements) {
    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String) : RPCResponseRequestRatingParams {
            return mapper.readValue(json, object : TypeReference<RPCResponseRequestRatingParams>() {
            })
        }
    }

    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        // Writes the map's own entries, since the class is a HashMap.
        return mapper.writeValueAsString(this)
    }
}
