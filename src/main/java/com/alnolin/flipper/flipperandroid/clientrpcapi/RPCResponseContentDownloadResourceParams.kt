/*
 * Holds a JSON object as a string-keyed map of untyped values, and converts it to and from JSON
 * text through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Because the class extends HashMap, the order of keys in the JSON from toJson may differ from the
 * order in which they were inserted.
 */
class RPCResponseContentDownloadResourceParams(
    elements: Map<String, Any?>
) : HashMap<String, Any?>(elements) {
    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): RPCResponseContentDownloadResourceParams {
            return mapper.readValue(
                json,
                object : TypeReference<RPCResponseContentDownloadResourceParams>() {
                })
        }
    }
}
