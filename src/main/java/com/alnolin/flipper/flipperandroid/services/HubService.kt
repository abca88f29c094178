/*
 * Exposes hub operations to RPC clients: sending raw bytes over a connection, starting and
 * stopping scans, listing, validating, opening and closing connections, and keeping the screen on
 * while firmware updates. Each inner handler pairs one ClientAPIRequest method with a
 * handleRequest that casts the request params to its expected type, calls ConnectionManager,
 * ScanManager or SleepHelper, and answers through the reply callback with either an error or a
 * result, never both. Handlers share only the mainActivity given to the service and those
 * singleton managers. SendHandler and ConnectHandler can reply from callbacks, so their answer may
 * come after handleRequest returns.
 */
package com.alnolin.flipper.flipperandroid.services

import android.util.Base64
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubConnectParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubDisconnectParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubFirmwareUpdatingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubSendParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStartScanParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStopScanParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubConnectParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubConnectionsValidateParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubDisconnectParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubFirmwareUpdatingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubGetConnectionsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubSendParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubStartScanParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubStopScanParams
import com.alnolin.flipper.flipperandroid.connectionmanager.ConnectionManager
import com.alnolin.flipper.flipperandroid.connectionmanager.ScanManager
import com.alnolin.flipper.flipperandroid.helpers.SleepHelper
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error

/**
 * Log tag passed to FlipperLogger when a connect attempt throws.
 */
private const val TAG = "HubService"

class HubService(private val mainActivity: MainActivity): IService() {
    /**
     * Holds one instance of each inner handler class; a handler class defined below is part of
     * this service's handlers only if it is added to this list.
     */
    override val handlers: List<IRPCRequestHandler> = listOf(
        SendHandler(),
        StartScanHandler(),
        StopScanHandler(),
        GetConnectionsHandler(),
        ConnectionsValidateHandler(),
        ConnectHandler(),
        DisconnectHandler(),
        FirmwareUpdatingHandler(),
    )

    inner class SendHandler: IRPCRequestHandler {
        override val method = ClientAPIRequest.HubSend

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            // Precondition: the request params must already be RPCRequestHubSendParams, since this
            // unchecked cast throws otherwise.
            val params = rpcRequest.params as RPCRequestHubSendParams
            val connection = ConnectionManager.getConnection(params.id)

            // An unknown id yields error code 1 naming that id, and nothing is decoded or sent.
            if (connection == null) {
                reply(JSONRPC2Error(1, "No connection with id:${params.id}"), null)
                return
            }

            // The message arrives as Base64 text and is decoded to raw bytes before sending, e.g.
            // "AQI=" becomes the two bytes 0x01, 0x02.
            val rawMessage = Base64.decode(params.message, Base64.DEFAULT)
            // The success reply is made inside the callback given to send, so the client gets its
            // empty result only when the connection invokes that callback.
            connection.send(rawMessage) {
                reply(null, RPCResponse.HubSend(RPCResponseHubSendParams(emptyMap())))
            }
        }

    }

    inner class StartScanHandler: IRPCRequestHandler {
        override val method = ClientAPIRequest.HubStartscan

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            val params = rpcRequest.params as RPCRequestHubStartScanParams

            // Only IllegalArgumentException is turned into an RPC error (code 1 with its message);
            // any other exception leaves this method without a reply.
            try {
                ScanManager.startScanning(mainActivity, params)
                reply(null, RPCResponse.HubStartScan(RPCResponseHubStartScanParams(emptyMap())))
            } catch (e: IllegalArgumentException) {
                reply(JSONRPC2Error(1, e.message), null)
            }
        }

    }

    inner class StopScanHandler: IRPCRequestHandler {
        override val method = ClientAPIRequest.HubStopscan

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            val params = rpcRequest.params as RPCRequestHubStopScanParams
            // Stopping is keyed by params.type, and as with starting, only
            // IllegalArgumentException becomes error code 1.
            try{
                ScanManager.stopScanning(params.type)
                reply(null, RPCResponse.HubStopScan(RPCResponseHubStopScanParams(emptyMap())))
            } catch (e: IllegalArgumentException) {
                reply(JSONRPC2Error(1, e.message), null)
            }
        }

    }

    inner class GetConnectionsHandler: IRPCRequestHandler {
        override val method = ClientAPIRequest.HubConnections

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            // The list from ConnectionManager is passed straight into the response without
            // filtering.
            val connections = ConnectionManager.getConnections()
            reply(null, RPCResponse.HubGetConnections(RPCResponseHubGetConnectionsParams(connections)))
        }

    }

    inner class ConnectionsValidateHandler: IRPCRequestHandler {
        override val method = ClientAPIRequest.HubConnectionsValidate

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            // Validation runs to completion before the reply, and the reply is always an empty
            // success.
            ConnectionManager.validateConnections(mainActivity)
            reply(null, RPCResponse.HubConnectionsValidate(RPCResponseHubConnectionsValidateParams(emptyMap())))
        }

    }

    inner class ConnectHandler: IRPCRequestHandler {
        override val method = ClientAPIRequest.HubConnect

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            val params = rpcRequest.params as RPCRequestHubConnectParams

            // Two failure paths give the same "Connection failed" error: the callback reporting
            // false, or connectDevice throwing, in which case the exception is also logged.
            try {
                ConnectionManager.connectDevice(mainActivity, params.device) {
                    // `it` is the success flag that connectDevice passes to this callback.
                    if (it) {
                        reply(null, RPCResponse.HubConnect(RPCResponseHubConnectParams(emptyMap())))
                    } else {
                        reply(JSONRPC2Error(1, "Connection failed"), null)
                    }
                }

            } catch (e: Exception) {
                FlipperLogger.w(TAG, e)
                reply(JSONRPC2Error(1, "Connection failed"), null)
            }
        }

    }

    inner class DisconnectHandler: IRPCRequestHandler {
        override val method = ClientAPIRequest.HubDisconnect

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            val params = rpcRequest.params as RPCRequestHubDisconnectParams
            // Success is replied right after disconnectDevice returns, with no check here that the
            // id existed.
            ConnectionManager.disconnectDevice(params.id)
            reply(null, RPCResponse.HubDisconnect(RPCResponseHubDisconnectParams(emptyMap())))
        }

    }

    inner class FirmwareUpdatingHandler: IRPCRequestHandler {
        override val method = ClientAPIRequest.HubUpdatingFirmware

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            val params = rpcRequest.params as RPCRequestHubFirmwareUpdatingParams
            // expectedDuration is widened to Long for SleepHelper; the reply is sent at once and
            // does not wait for that duration.
            SleepHelper.tryKeepScreenOn(mainActivity, params.expectedDuration.toLong())
            reply(null, RPCResponse.HubFirmwareUpdating(RPCResponseHubFirmwareUpdatingParams(emptyMap())))
        }

    }

}
