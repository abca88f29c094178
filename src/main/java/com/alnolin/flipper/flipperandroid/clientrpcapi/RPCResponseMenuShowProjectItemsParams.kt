/*
 * Keeps response parameters as a mutable string-keyed map copied from the given entries, with JSON
 * conversion both ways handled by mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

public class RPCResponseMenuShowProjectItemsParams(
  elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
  public fun toJson(): String = mapper.writeValueAsString(this)

  public companion object {
    // The TypeReference makes mapper read the JSON into this class instead of a generic map.
    public fun fromJson(json: String): RPCResponseMenuShowProjectItemsParams = mapper.readValue(json,
        object : TypeReference<RPCResponseMenuShowProjectItemsParams>() {
    })
  }
}
