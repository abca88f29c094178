/*
 * Records the HubConnectionType whose scanning stopped, for a scanning-stopped notification, and
 * reads and writes it as JSON through the shared mapper, with type marked required.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyHubScanningStoppedParams(
    @JsonProperty(required = true)
    val type: HubConnectionType
) {
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
    companion object {
        fun fromJson(json: String): RPCNotifyHubScanningStoppedParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyHubScanningStoppedParams>() {})
        }
    }
}
