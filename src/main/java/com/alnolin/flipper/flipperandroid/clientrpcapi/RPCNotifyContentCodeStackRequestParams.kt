/*
 * Wraps a single code stack request for a notification and converts it to and from JSON text
 * through the shared Jackson mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class RPCNotifyContentCodeStackRequestParams (
    @JsonProperty(required = true)
    val request: ICodeStackRequest
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCNotifyContentCodeStackRequestParams = mapper.readValue<RPCNotifyContentCodeStackRequestParams>(json)
    }
}
