/*
 * Holds an app's configuration and converts it to and from JSON. The companion's fromJson parses a
 * string into an IAppConfig, and toJson writes one back out, both through the same `mapper`. The
 * ios, macos, windows, web, ws, contentstack and sentry settings are separate types held as
 * properties, so they are read and written along with the whole object.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Every property except sentry carries required = true on both its field and its getter, so
 * whichever of the two accessors Jackson inspects sees the flag. Sentry alone may be absent from
 * the JSON and then stays null. The JSON key "appId" is bound to the Kotlin property appID.
 */
data class IAppConfig (
    @field:JsonProperty(required = true, value = "appId") @get:JsonProperty(required = true, value = "appId") val appID: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val appWindowBackground: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val availableLanguages: List<String>,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val contentFolder: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val contentstack : Contentstack,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val cutoutAreaBackground: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val defaultLanguage : String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val fileAssociations: List<FileAssociationElement>,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val fullVersion: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val ios: IAppConfigIos,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val macos: IAppConfigMacos,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val name: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val platform: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val projectFolder: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val rtlLanguages : List<String>,
    val sentry: Sentry? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val shortName: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val userDataFolder: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val version: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val web: Web,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val windows: IAppConfigWindows,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val ws: Ws
) {
    // Writes the whole config, nested settings included, as one JSON string, and propagates
    // JsonProcessingException when serialization fails.
    @Throws(JsonProcessingException::class)
    fun toJson(): String = mapper.writeValueAsString(this)
    
    companion object {
        // The anonymous TypeReference subclass hands the mapper the full target type. Malformed or
        // mismatched JSON surfaces as JsonProcessingException.
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): IAppConfig = mapper.readValue(json, object: TypeReference<IAppConfig>() {})
    }
}
