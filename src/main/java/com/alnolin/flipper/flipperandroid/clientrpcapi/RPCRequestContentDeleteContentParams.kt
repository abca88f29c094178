/*
 * Holds free-form params as a HashMap of string keys to arbitrary values, filled by copying the
 * given map, and converts to and from JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestContentDeleteContentParams constructor(elements: Map<String, Any>)
  : HashMap<String, Any>(elements) {
  @Throws(JsonProcessingException::class)
  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
    @Throws(JsonProcessingException::class)
    fun fromJson(json: String): RPCRequestContentDeleteContentParams =
        mapper.readValue(json, object : TypeReference<RPCRequestContentDeleteContentParams>() {})
  }
}
