/*
 * Carries the tmpId that a download-resource confirmation refers to, and maps it to and from JSON
 * through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class RPCRequestContentConfirmDownloadResourceParams(
  @JsonProperty(value = "tmpId", required = true) val tmpID: String) {
  @Throws(JsonProcessingException::class)
  fun toJson(): String = mapper.writeValueAsString(this)

  companion object {
    @Throws(JsonProcessingException::class)
    fun fromJson(json: String): RPCRequestContentConfirmDownloadResourceParams =
        mapper.readValue(
            json, object : TypeReference<RPCRequestContentConfirmDownloadResourceParams>() {})
  }
}
