/*
 * Holds the required expectedDuration number for a firmware-updating request. toJson writes it
 * under the expectedDuration key, and fromJson parses it back with the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class RPCRequestHubFirmwareUpdatingParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val expectedDuration: Double,
) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestHubFirmwareUpdatingParams =
            mapper.readValue(json)
    }
}
