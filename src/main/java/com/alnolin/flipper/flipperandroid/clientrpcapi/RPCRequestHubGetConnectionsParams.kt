/*
 * Holds request parameters as a free-form string-keyed map with no fixed fields, converted to and
 * from JSON text through the shared mapper of this package.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestHubGetConnectionsParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    companion object {
        fun fromJson(json: String): RPCRequestHubGetConnectionsParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestHubGetConnectionsParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
