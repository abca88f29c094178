package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * A structure that represents the host's configuration. A host might be iOS, Android, or Windows.
 */
data class IHostConfiguration (
  /** The host's current language (e.g. "en-US", "nl-NL") */
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val currentLanguage: String,

  /**
   * The host's device model (eg. "iPhone X")
   */
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val deviceModelDescription: String,

  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val deviceType: DeviceType,

  /**
   * Whether the host has USB support
   */
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val hasUSB: Boolean,

  /**
   * The host's build_number (eg. "18A373" on iOS)
   */
  val hostBuild: String? = null,

  /**
   * The host's version (eg. "3.3.1" for Studio 3.3.1)
   */
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val hostVersion: String,

  /**
   * Whether or not the host is the Chinese version of Studio
   */
  @get:JsonProperty("isChina") @field:JsonProperty("isChina")
  val isChina: Boolean? = null,

  /**
   * The host's OS version (eg. "iOS 12")
   */
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val operatingSystemDescription: String,

  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val platform: PlatformType,

  /**
   * The project folder that the host is referencing.
   */
  val projectFolderPath: String? = null,

  /**
   * The host's project folder status
   */
  val projectFolderStatus: ProjectFolderStatus? = null,

  /**
   * The host's region (e.g. "US", "NL")
   */
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val region: String,

  /**
   * Whether this configuration supports release channels
   */
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val supportsReleaseChannels: Boolean
) {
  /**
   * The explicit "isChina" name keeps that JSON key; without it, Jackson would take the Kotlin
   * getter isChina() as a property named "china".
   */
  fun toJson(): String =
    mapper.writeValueAsString(this)

  companion object {
    // hostBuild, isChina, projectFolderPath and projectFolderStatus may be left out of the JSON
    // and then stay null. Every other field is marked required. The anonymous TypeReference
    // subclass hands Jackson the full target type.
    fun fromJson(json: String): IHostConfiguration =
      mapper.readValue(json, object : TypeReference<IHostConfiguration>() {})
  }
}
