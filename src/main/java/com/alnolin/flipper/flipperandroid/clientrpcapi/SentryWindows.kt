/*
 * Windows counterpart that holds one required dsn string.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class SentryWindows (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val dsn: String
)
