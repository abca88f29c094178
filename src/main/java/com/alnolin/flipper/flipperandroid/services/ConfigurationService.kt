package com.alnolin.flipper.flipperandroid.services

import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseConfigurationRequestParams
import com.alnolin.flipper.flipperandroid.configuration.ConfigurationHandler
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error

class ConfigurationService(private val mainActivity: MainActivity) : IService() {
    /**
     * The single handler is created once, so every request reaches the same instance. The type
     * is narrowed to List<RequestHandler>, which still meets the base signature because List is
     * covariant.
     */
    override val handlers: List<RequestHandler> = listOf(RequestHandler())

    inner class RequestHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest get() {
            return ClientAPIRequest.ConfigurationRequest
        }

        override fun handleRequest(rpcRequest: RPCRequest, reply: (JSONRPC2Error?, RPCResponse?) -> Unit) {
            // The configuration itself goes out through emitCurrent before the reply. The reply
            // only confirms the request and carries empty params.
            ConfigurationHandler.emitCurrent(mainActivity)

            reply(null, RPCResponse.ConfigurationRequest(RPCResponseConfigurationRequestParams(mapOf())))
        }
    }
}
