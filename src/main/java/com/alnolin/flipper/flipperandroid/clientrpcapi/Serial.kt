/*
 * Binds the JSON keys productId and vendorId to the properties productID and vendorID; both are
 * required and are read as Double, so a JSON 1234 becomes 1234.0.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class Serial (
    @get:JsonProperty(required = true, value = "productId") @field:JsonProperty(required = true, value = "productId") val productID: Double,
    @get:JsonProperty(required = true, value = "vendorId") @field:JsonProperty(required = true, value = "vendorId") val vendorID: Double
)
