/*
 * Carries free-form ping request parameters as a string-keyed map, converted to and from JSON by
 * the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestMiscPingParams(elements : Map<String, Any>) : HashMap<String,Any>(elements) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        // The TypeReference keeps this concrete subclass as the parse target.
        fun fromJson(json: String): RPCRequestMiscPingParams = mapper.readValue(json, object : TypeReference<RPCRequestMiscPingParams>() {})
    }
}
