/*
 * Holds the required access key id, bucket and secret key strings for Jackson.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class Aws (
    @get:JsonProperty(value = "accessKeyId", required = true) @field:JsonProperty(value = "accessKeyId", required = true) val accessKeyID: String,
    @get:JsonProperty(required = true)                        @field:JsonProperty(required = true)                        val bucket: String,
    @get:JsonProperty(required = true)                        @field:JsonProperty(required = true)                        val secretAccessKey: String
)
