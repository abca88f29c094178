/*
 * Wraps one host config and user settings structure for a configuration-changed notification, and
 * toJson and fromJson convert it through the shared Jackson mapper, which also handles the nested
 * structure.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class RPCNotifyConfigurationChangedParams (
    /**
     * A host config and user settings structure.
     */
    @JsonProperty(required = true)
    val configuration: IHostConfigAndUserSettings
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCNotifyConfigurationChangedParams = mapper.readValue<RPCNotifyConfigurationChangedParams>(json)
    }
}
