/*
 * Holds one button's pressed flag and numeric value as JSON-mappable data. Instances fill
 * IGamepad.buttons and convert through the same shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class IGamepadButton (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val pressed: Boolean,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val value: Double
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String) = mapper.readValue<IGamepadButton>(json)
    }
}
