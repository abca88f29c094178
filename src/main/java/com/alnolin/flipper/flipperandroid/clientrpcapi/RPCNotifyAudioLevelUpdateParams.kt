/*
 * Carries an audio level update's duration and level as two doubles, which toJson and fromJson
 * convert to and from JSON text through the shared Jackson mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class RPCNotifyAudioLevelUpdateParams (
    @JsonProperty(required = true)
    val duration: Double,

    @JsonProperty(required = true)
    val level: Double
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCNotifyAudioLevelUpdateParams = mapper.readValue<RPCNotifyAudioLevelUpdateParams>(json)
    }
}
