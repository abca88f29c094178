/*
 * Wraps one tmpId string as a JSON params object, turning it into JSON text with toJson and back
 * with fromJson, both through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class RPCRequestContentCleanTempParams(
  @JsonProperty(value = "tmpId", required = true) val tmpID: String) {
  @Throws(JsonProcessingException::class)
  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
    @Throws(JsonProcessingException::class)
    fun fromJson(json: String): RPCRequestContentCleanTempParams =
        mapper.readValue(json, object : TypeReference<RPCRequestContentCleanTempParams>() {})
  }
}
