/*
 * Carries an optional host path as this response's only field, converted to and from JSON via
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

data class RPCResponseDeviceSelectFolderParams (
  val path: IHostPath? = null
) {
  companion object {
  fun fromJson(json: String): RPCResponseDeviceSelectFolderParams = mapper.readValue(json, object : TypeReference<RPCResponseDeviceSelectFolderParams>() {})
  }

  fun toJson(): String = mapper.writeValueAsString(this)
}
