/*
 * Pairs a host configuration with string-keyed user settings and converts the pair to and from
 * JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class IHostConfigAndUserSettings (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val host: IHostConfiguration,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val userSettings: Map<String, IUserSetting>
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String) = mapper.readValue<IHostConfigAndUserSettings>(json)
    }
}
