/*
 * Holds the parameters of a hub-connection-failed notification as an open string-keyed map, copied
 * from the given map, and converts it to and from JSON with the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCNotifyHubConnectionFailedParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
    companion object {
        fun fromJson(json: String): RPCNotifyHubConnectionFailedParams {
            // The anonymous TypeReference subclass keeps the full generic type at runtime, so
            // Jackson targets this class rather than a plain map.
            return mapper.readValue(json, object : TypeReference<RPCNotifyHubConnectionFailedParams>() {})
        }
    }
}
