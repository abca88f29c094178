/*
 * Stores response parameters as an open string-keyed map, copying the entries passed in, and turns
 * it into JSON or rebuilds it from JSON through mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

public class RPCResponseMenuHideProjectItemsParams(
  elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
  public fun toJson(): String = mapper.writeValueAsString(this)

  public companion object {
    // The anonymous TypeReference names this class as the type mapper should produce.
    public fun fromJson(json: String): RPCResponseMenuHideProjectItemsParams = mapper.readValue(json,
        object : TypeReference<RPCResponseMenuHideProjectItemsParams>() {
    })
  }
}
