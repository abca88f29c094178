/*
 * Holds a JSON object as a string-keyed map of untyped values, and converts it to and from JSON
 * text through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseContentDeleteResourceParams(
    elements: Map<String, Any?>
) : HashMap<String, Any?>(elements) {
    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        /**
         * If the JSON is malformed, or its top level is not an object, the mapper throws instead
         * of returning a value.
         */
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): RPCResponseContentDeleteResourceParams {
            return mapper.readValue(
                json,
                object : TypeReference<RPCResponseContentDeleteResourceParams>() {
                })
        }
    }
}
