/*
 * Carries the localPath of a resource to delete and converts it to and from JSON with the shared
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class RPCRequestContentDeleteResourceParams(
  @JsonProperty(value = "localPath", required = true) val localPath: String) {
  @Throws(JsonProcessingException::class)
  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
    @Throws(JsonProcessingException::class)
    fun fromJson(json: String): RPCRequestContentDeleteResourceParams =
        mapper.readValue(json, object : TypeReference<RPCRequestContentDeleteResourceParams>() {})
  }
}
