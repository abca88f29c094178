/*
 * Holds response parameters as a string-keyed map of nullable values, copied from the given map,
 * and converts it to and from JSON text through mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

public class RPCResponseMenuEnableInitialItemsParams(
  elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
  public fun toJson(): String = mapper.writeValueAsString(this)

  public companion object {
    // The TypeReference tells mapper to build this map subclass rather than a plain map.
    public fun fromJson(json: String): RPCResponseMenuEnableInitialItemsParams =
        mapper.readValue(json,
        object : TypeReference<RPCResponseMenuEnableInitialItemsParams>() {
    })
  }
}
