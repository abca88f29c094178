/*
 * Holds a required HubConnectionType and an optional list of strings, read from and written to
 * JSON text through the package mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * bleServices is nullable with a null default, so JSON that omits it gives null here rather than
 * an empty list.
 */
data class RPCRequestHubStartScanParams(
    val bleServices: List<String>? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val type: HubConnectionType
) {
    companion object {
        fun fromJson(json: String): RPCRequestHubStartScanParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestHubStartScanParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
