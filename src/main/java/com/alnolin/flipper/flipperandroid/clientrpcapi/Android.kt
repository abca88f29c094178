/*
 * Carries a required dsn string for Jackson JSON mapping.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class Android (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val dsn: String
)
