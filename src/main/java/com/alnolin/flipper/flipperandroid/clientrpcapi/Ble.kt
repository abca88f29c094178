/*
 * Holds a required rssi number and an optional manufacturer data map defaulting to null.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class Ble (
    val manufacturerData: Map<String, String>? = null,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val rssi: Double
)
