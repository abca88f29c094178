/*
 * Holds one optional rssi number, defaulting to null.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

data class Btc (
    val rssi: Double? = null
)
