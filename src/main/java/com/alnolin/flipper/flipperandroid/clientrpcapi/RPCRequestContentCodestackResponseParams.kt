/*
 * Holds codestack response params, where id and language are required and error and image are
 * optional. toJson and fromJson convert it through the shared mapper, throwing
 * JsonProcessingException on failure.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class RPCRequestContentCodestackResponseParams(
    val error: String? = null,
    @JsonProperty(value = "id", required = true) val id: String,
    val image: String? = null,
    @JsonProperty(value = "language", required = true) val language: String
) {
  @Throws(JsonProcessingException::class)
  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
    @Throws(JsonProcessingException::class)
    fun fromJson(json: String): RPCRequestContentCodestackResponseParams =
        mapper.readValue(json, object : TypeReference<RPCRequestContentCodestackResponseParams>() {})
  }
}
