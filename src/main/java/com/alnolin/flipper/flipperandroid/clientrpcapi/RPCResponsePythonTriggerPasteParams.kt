/*
 * Holds an arbitrary JSON object as a string-keyed map and converts it to and from JSON text via
 * the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

class RPCResponsePythonTriggerPasteParams(elements: Map<String, Any?>) : HashMap<String, Any?>(elements) {
    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String) : RPCResponsePythonTriggerPasteParams {
            // The TypeReference makes the mapper build this class, not a plain map.
            return mapper.readValue(json, object : TypeReference<RPCResponsePythonTriggerPasteParams>() {
            })
        }
    }

    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
