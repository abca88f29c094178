/*
 * Wraps the target orientation for a set-orientation request and maps it to and from JSON with the
 * shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/** Set orientation for device */
data class RPCRequestDeviceSetOrientationParams(
	@get:JsonProperty("orientation", required = true) @param:JsonProperty("orientation", required = true) val orientation: DeviceOrientation
) {
	fun toJson() = mapper.writeValueAsString(this)

	companion object {
		// The orientation value is bound as a DeviceOrientation, so the JSON must supply a value
		// that type accepts.
		fun fromJson(json: String): RPCRequestDeviceSetOrientationParams? = mapper.readValue(json, object: TypeReference<RPCRequestDeviceSetOrientationParams?>(){})
	}
}
