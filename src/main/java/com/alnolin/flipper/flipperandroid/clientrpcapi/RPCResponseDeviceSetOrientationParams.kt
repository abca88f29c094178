/*
 * Holds these response parameters as an open string-keyed map, converted to and from JSON via
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseDeviceSetOrientationParams : HashMap<String, Any> {
  /**
   * A map must be passed here, even an empty one, since no other constructor is declared.
   */
  constructor(elements: Map<String,Any>) : super(elements)

  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
  fun fromJson(json: String): RPCResponseDeviceSetOrientationParams = mapper.readValue(json, object : TypeReference<RPCResponseDeviceSetOrientationParams>() {})
  }
}
