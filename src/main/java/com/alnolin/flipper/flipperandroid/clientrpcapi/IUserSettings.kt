package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Used for any settings which are not part of the plugin ecosystem. Things like user/onboard settings,
 * hints, warnings, things like GPS, amongst others.
 *
 * The map holds all user setting keys and values.
 */
class IUserSettings(elements: Map<String, IUserSetting>) : HashMap<String, IUserSetting>(elements) {
  fun toJson(): String =
    mapper.writeValueAsString(this)

  companion object {
    // Each map value is read as an IUserSetting, a type taken from the HashMap superclass that the
    // TypeReference names.
    fun fromJson(json: String): IUserSettings =
      mapper.readValue(json, object : TypeReference<IUserSettings>() {})
  }
}
