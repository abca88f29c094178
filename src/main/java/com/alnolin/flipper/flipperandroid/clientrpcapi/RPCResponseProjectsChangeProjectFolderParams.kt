/*
 * Keeps response parameters as a string-keyed map copied from the given entries, and converts it
 * to JSON text or back again using mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

public class RPCResponseProjectsChangeProjectFolderParams(
  elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
  public fun toJson(): String = mapper.writeValueAsString(this)

  public companion object {
    // The TypeReference names this class so mapper returns it instead of a plain map.
    public fun fromJson(json: String): RPCResponseProjectsChangeProjectFolderParams =
        mapper.readValue(json,
        object : TypeReference<RPCResponseProjectsChangeProjectFolderParams>() {
    })
  }
}
