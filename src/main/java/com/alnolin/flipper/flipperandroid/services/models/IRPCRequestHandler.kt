package com.alnolin.flipper.flipperandroid.services.models

import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.jsonrpc.JSONRPC2Error
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse

/**
 * Answers one RPC method; reply gets either an error or a response.
 */
interface IRPCRequestHandler {
    val method: ClientAPIRequest

    fun handleRequest(rpcRequest: RPCRequest, reply: (JSONRPC2Error?, RPCResponse?) -> Unit)
}
