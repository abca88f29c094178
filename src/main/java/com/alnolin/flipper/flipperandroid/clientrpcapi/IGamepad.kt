/*
 * Carries a gamepad's full state as JSON-mappable data. fromJson builds it from text through the
 * shared mapper, and toJson writes it back with that same mapper, so both directions use one
 * configuration.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class IGamepad (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val axes: List<Double>,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val buttons: List<IGamepadButton>,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val connected: Boolean,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val hand: String,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val hapticActuators: List<String>,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val id: String,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val index: Double,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val mapping: String,
    val pose: String? = null,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val timestamp: Double
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String) = mapper.readValue<IGamepad>(json)
    }
}
