/*
 * Describes one discovered device as JSON-mappable data, read by fromJson and written by toJson
 * through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class IDeviceFound (
    val ble: Ble? = null,
    val btc: Btc? = null,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val id: String,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val name: String,
    val serial: Serial? = null,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val type: HubConnectionType
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String) = mapper.readValue<IDeviceFound>(json)
    }
}
