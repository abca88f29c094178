/*
 * Holds the app's version details, read from and written to JSON through mapper; all four keys are
 * marked required.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class IAppVersion (
    @JsonProperty(required = true)
    val clientrpc: String,

    @JsonProperty(required = true)
    val contentStackVersion: Map<String, Double>,

    @JsonProperty(required = true)
    val webbase: String,

    @JsonProperty(required = true)
    val webVersion: String
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String) = mapper.readValue<IAppVersion>(json)
    }
}
