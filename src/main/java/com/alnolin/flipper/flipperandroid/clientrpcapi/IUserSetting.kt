package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Low-level representation of broad key-value store.
 */
data class IUserSetting (
  /**
   * The value for this user setting.
   */
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val value: Any?
) {
  fun toJson(): String =
    mapper.writeValueAsString(this)

  companion object {
    // value is declared Any?, so Jackson reads it as plain JSON data: a map, list, string, number,
    // boolean or null.
    fun fromJson(json: String): IUserSetting =
      mapper.readValue(json, object : TypeReference<IUserSetting>() {})
  }
}
