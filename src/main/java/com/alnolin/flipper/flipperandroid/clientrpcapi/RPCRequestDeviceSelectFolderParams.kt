/*
 * Describes a folder-selection request: an optional starting folder or path plus an interactive
 * flag, converted to and from JSON by the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/** Select a folder on the device */
data class RPCRequestDeviceSelectFolderParams(
	@get:JsonProperty("initialFolder") @param:JsonProperty("initialFolder") val initialFolder: DeviceSystemFolder? = null,
	@get:JsonProperty("initialPath") @param:JsonProperty("initialPath") val initialPath: String? = null,
	@get:JsonProperty("interactive", required = true) @param:JsonProperty("interactive", required = true) val interactive: Boolean
) {
	fun toJson() = mapper.writeValueAsString(this)

	companion object {
		// If initialFolder or initialPath is absent from the JSON, it comes back as null.
		// Interactive is marked required and has no default.
		fun fromJson(json: String): RPCRequestDeviceSelectFolderParams? = mapper.readValue(json, object: TypeReference<RPCRequestDeviceSelectFolderParams?>(){})
	}
}
