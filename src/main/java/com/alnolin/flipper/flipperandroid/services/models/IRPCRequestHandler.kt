/*
 * Contract for one RPC endpoint: method names the request it answers, and handleRequest reports
 * its outcome through the reply callback instead of returning a value.
 */
package com.alnolin.flipper.flipperandroid.services.models

import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error

/**
 * Answers one RPC method; reply gets either an error or a response.
 */
interface IRPCRequestHandler {
    val method: ClientAPIRequest

    fun handleRequest(rpcRequest: RPCRequest, reply: (JSONRPC2Error?, RPCResponse?) -> Unit)
}
