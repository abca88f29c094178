/*
 * Wraps response parameters in a copied string-to-nullable-value map and moves it between the map
 * form and JSON text through mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

public class RPCResponseMiscPingParams(
  elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
  public fun toJson(): String = mapper.writeValueAsString(this)

  public companion object {
    // The TypeReference carries this class as the target type for mapper's read.
    public fun fromJson(json: String): RPCResponseMiscPingParams = mapper.readValue(json,
        object : TypeReference<RPCResponseMiscPingParams>() {
    })
  }
}
