/*
 * Carries the project id of a share request and moves it to and from JSON with the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * Both annotations map projectID to the key projectId, so toJson output can be read back by
 * fromJson.
 */
data class RPCRequestProjectsShareParams (
    @get:JsonProperty(required = true, value = "projectId") @field:JsonProperty(required = true, value = "projectId")
    val projectID: String
) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestProjectsShareParams = mapper.readValue(json)
    }
}
