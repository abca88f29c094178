/*
 * Defines a scanner contract: start scanning with hub scan request parameters, then stop.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.scanners.common

import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStartScanParams

interface BaseScanner {
    fun scan(params: RPCRequestHubStartScanParams)
    fun stop()
}
