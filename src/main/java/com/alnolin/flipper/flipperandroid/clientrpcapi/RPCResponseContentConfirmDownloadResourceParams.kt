/*
 * Holds a JSON object as a string-keyed map of untyped values, and converts it to and from JSON
 * text through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseContentConfirmDownloadResourceParams(
    elements: Map<String, Any?>
) : HashMap<String, Any?>(elements) {
    /**
     * Writes the map's entries as they are when called, including any added or removed after
     * construction, because the object itself is passed to the mapper.
     */
    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): RPCResponseContentConfirmDownloadResourceParams {
            return mapper.readValue(
                json,
                object : TypeReference<RPCResponseContentConfirmDownloadResourceParams>() {
                })
        }
    }
}
