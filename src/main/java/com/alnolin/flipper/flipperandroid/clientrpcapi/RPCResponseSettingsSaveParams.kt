/*
 * Keeps untyped JSON object params in a string-keyed map; fromJson and toJson convert between JSON
 * text and this map through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseSettingsSaveParams(elements: Map<String, Any?>) : HashMap<String, Any?>(elements) {
    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String) : RPCResponseSettingsSaveParams {
            // The anonymous TypeReference carries this subclass type to the mapper.
            return mapper.readValue(json, object : TypeReference<RPCResponseSettingsSaveParams>() {
            })
        }
    }

    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
