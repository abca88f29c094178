/*
 * Models the params of a request-all-projects response as one required list of project items,
 * parsed from and written back to JSON by the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * @property projects An array of RPCProjectItems.
 */
data class RPCResponseProjectsRequestAllParams(
	@get:JsonProperty(required = true) @field:JsonProperty(required = true) val projects: List<RPCProjectItem>
) {
	companion object {
		fun fromJson(json: String): RPCResponseProjectsRequestAllParams {
			// The projects property is marked required for Jackson on both its getter and its
			// field.
			return mapper.readValue(json)
		}
	}
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}
}
