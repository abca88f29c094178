/*
 * Same shape as the iOS entry: one required dsn string.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class SentryMacos (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val dsn: String
)
