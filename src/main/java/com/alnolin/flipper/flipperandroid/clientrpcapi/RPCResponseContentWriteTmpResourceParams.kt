/*
 * Holds these response parameters as an open string-keyed map, converted to and from JSON via
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseContentWriteTmpResourceParams : HashMap<String, Any> {
  constructor(elements: Map<String,Any>) : super(elements)

  /**
   * Each entry becomes one field of a JSON object; an empty map gives an empty object.
   */
  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
  fun fromJson(json: String): RPCResponseContentWriteTmpResourceParams = mapper.readValue(json, object : TypeReference<RPCResponseContentWriteTmpResourceParams>() {})
  }
}
