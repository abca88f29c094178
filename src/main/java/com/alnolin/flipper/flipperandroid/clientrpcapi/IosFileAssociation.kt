/*
 * Carries one file extension, marked required for JSON mapping, describing an iOS file
 * association.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class IosFileAssociation (
  @get:JsonProperty(required = true) @field:JsonProperty(required = true)
  val ext: String
)
