/*
 * Holds the parameters of a hub-connecting notification as an open string-keyed map, copied from
 * the given map, and turns it into JSON and back through the shared package-level mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCNotifyHubConnectingParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
    companion object {
        fun fromJson(json: String): RPCNotifyHubConnectingParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyHubConnectingParams>() {})
        }
    }
}
