/*
 * Represents response parameters as a mutable map copied from the given entries; toJson and
 * fromJson both rely on mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

public class RPCResponseMoveAppBackParams(
  elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
  public fun toJson(): String = mapper.writeValueAsString(this)

  public companion object {
    // The anonymous TypeReference tells mapper which concrete map class to return.
    public fun fromJson(json: String): RPCResponseMoveAppBackParams = mapper.readValue(json,
        object : TypeReference<RPCResponseMoveAppBackParams>() {
    })
  }
}
