/*
 * Groups the three required download values, localPath, remoteUrl and tmpId, into one JSON params
 * object. toJson writes it with the shared mapper and fromJson reads it back, throwing
 * JsonProcessingException on bad input.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class RPCRequestContentDownloadResourceParams(
    @JsonProperty(value = "localPath", required = true) val localPath: String,
    @JsonProperty(value = "remoteUrl", required = true) val remoteURL: String,
    @JsonProperty(value = "tmpId", required = true) val tmpID: String
) {
  @Throws(JsonProcessingException::class)
  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
    @Throws(JsonProcessingException::class)
    fun fromJson(json: String): RPCRequestContentDownloadResourceParams =
        mapper.readValue(
            json, object : TypeReference<RPCRequestContentDownloadResourceParams>() {})
  }
}
