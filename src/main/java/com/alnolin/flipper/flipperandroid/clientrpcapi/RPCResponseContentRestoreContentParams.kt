/*
 * Holds these response parameters as an open string-keyed map that becomes one JSON object.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseContentRestoreContentParams : HashMap<String, Any> {
  constructor(elements: Map<String,Any>) : super(elements)

  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
  // The anonymous TypeReference subclass gives mapper the exact class to build from the JSON text.
  fun fromJson(json: String): RPCResponseContentRestoreContentParams = mapper.readValue(json, object : TypeReference<RPCResponseContentRestoreContentParams>() {})
  }
}
