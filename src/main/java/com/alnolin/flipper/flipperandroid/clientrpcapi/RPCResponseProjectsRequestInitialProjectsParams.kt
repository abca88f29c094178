/*
 * Models the params of an initial-projects response as a list of project ID strings, parsed from
 * and written back to JSON by the shared mapper under the key projectIds.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * @property projectIDS Array of project IDs, serialized as "projectIds".
 */
data class RPCResponseProjectsRequestInitialProjectsParams(
	@get:JsonProperty(required = true, value ="projectIds") @field:JsonProperty(required = true, value ="projectIds") val projectIDS: List<String>
) {
	companion object {
		fun fromJson(json: String): RPCResponseProjectsRequestInitialProjectsParams {
			// Input must carry the key projectIds, since the property name projectIDS is
			// overridden for both getter and field.
			return mapper.readValue(json)
		}
	}
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}
}
