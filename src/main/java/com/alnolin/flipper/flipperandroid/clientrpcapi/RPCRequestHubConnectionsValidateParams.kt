/*
 * Map-backed parameters for hub connection validation. They are copied from the caller's entries
 * and written by the shared mapper as a flat JSON object of those entries.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCRequestHubConnectionsValidateParams(
    elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestHubConnectionsValidateParams =
            mapper.readValue(json)
    }
}
