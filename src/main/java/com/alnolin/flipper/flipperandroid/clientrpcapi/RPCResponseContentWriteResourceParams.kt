/*
 * Holds these response parameters as an open string-keyed map, written to and read from JSON via
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseContentWriteResourceParams : HashMap<String, Any> {
  /**
   * The constructor copies the given entries, so later changes to the source map do not show here.
   */
  constructor(elements: Map<String,Any>) : super(elements)

  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
  fun fromJson(json: String): RPCResponseContentWriteResourceParams = mapper.readValue(json, object : TypeReference<RPCResponseContentWriteResourceParams>() {})
  }
}
