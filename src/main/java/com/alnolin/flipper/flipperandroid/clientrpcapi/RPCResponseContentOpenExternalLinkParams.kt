/*
 * Holds this response's parameters as an open map of string keys to values, and converts it to and
 * from JSON text through mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseContentOpenExternalLinkParams : HashMap<String, Any> {
  constructor(elements: Map<String,Any>) : super(elements)

  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
  fun fromJson(json: String): RPCResponseContentOpenExternalLinkParams = mapper.readValue(json, object : TypeReference<RPCResponseContentOpenExternalLinkParams>() {})
  }
}
