/*
 * Carries a required map of settings, keyed by string, for a save request, and converts it to and
 * from JSON with the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class RPCRequestSettingsSaveParams (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true)
    val settings: Map<String, IUserSetting>
) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        // readValue takes its target type from the declared return type.
        fun fromJson(json: String): RPCRequestSettingsSaveParams = mapper.readValue(json)
    }
}
