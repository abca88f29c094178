/*
 * Holds a JSON object as a string-keyed map of untyped values, and converts it to and from JSON
 * text through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseContentDeleteContentParams(
    elements: Map<String, Any?>
) : HashMap<String, Any?>(elements) {
    /**
     * The annotation declares the checked exception for Java callers, while Kotlin callers are not
     * forced to catch it.
     */
    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): RPCResponseContentDeleteContentParams {
            return mapper.readValue(
                json,
                object : TypeReference<RPCResponseContentDeleteContentParams>() {
                })
        }
    }
}
