/*
 * Holds the app configuration, converted to and from JSON through mapper with one property mapping
 * for both directions.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class IAppConfiguration (
    @JsonProperty("appId", required = true)
    val appID: String,

    @JsonProperty("debugUrl", required = true)
    val debugURL: String,

    @JsonProperty(required = true)
    val defaultLanguage: String,

    val fullVersion: String? = null,

    @JsonProperty(required = true)
    val sentryEnabled: SentryEnabled,

    @JsonProperty("webUrl", required = true)
    val webURL: String,

    @JsonProperty("wsUrl", required = true)
    val wsURL: String
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String) = mapper.readValue<IAppConfiguration>(json)
    }
}
