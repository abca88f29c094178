/*
 * Wraps one required HubConnectionType value and converts it to and from JSON text through the
 * shared mapper of this package.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCRequestHubStopScanParams(
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val type: HubConnectionType
) {
    companion object {
        fun fromJson(json: String): RPCRequestHubStopScanParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestHubStopScanParams>() {})
        }
    }

    /**
     * Writes this object's properties, so the output holds just the type field.
     */
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
