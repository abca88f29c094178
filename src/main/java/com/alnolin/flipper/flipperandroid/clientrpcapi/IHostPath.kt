package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Represents a host file path.
 * (e.g.
 *  - `name: 'My Project Folder', metadata: 'Folder found in ~/Documents'`
 *  - `name: 'Untitled Project.lsd', metadata: 'Project found in ~/Documents'`
 * )
 */
data class IHostPath (
  val metadata: String? = null,

  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val name: String
) {
  fun toJson(): String =
    mapper.writeValueAsString(this)

  companion object {
    // Only name is marked required. If metadata is left out, it reads as null.
    fun fromJson(json: String): IHostPath =
      mapper.readValue(json, object : TypeReference<IHostPath>() {})
  }
}
