/*
 * Holds a JSON object as a string-keyed map of untyped values, and converts it to and from JSON
 * text through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * The given entries are copied in when the object is built, so later puts or removals on elements
 * do not show up here.
 */
class RPCResponseContentCleanTempParams(
    elements: Map<String, Any?>
) : HashMap<String, Any?>(elements) {
    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): RPCResponseContentCleanTempParams {
            return mapper.readValue(
                json,
                object : TypeReference<RPCResponseContentCleanTempParams>() {
                })
        }
    }
}
