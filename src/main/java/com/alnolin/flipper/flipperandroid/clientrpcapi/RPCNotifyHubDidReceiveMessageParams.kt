/*
 * Pairs an id with the text of a received-message notification and round-trips both through JSON
 * with the shared mapper; Jackson treats both fields as required when reading.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyHubDidReceiveMessageParams(
    @JsonProperty(required = true)
    val id: String,
    @JsonProperty(required = true)
    val message: String
    ) {
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
    companion object {
        fun fromJson(json: String): RPCNotifyHubDidReceiveMessageParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyHubDidReceiveMessageParams>() {})
        }
    }
}
