/*
 * Runs a WebSocket server on the loopback interface that speaks JSON-RPC 2.0 and routes each
 * request to a service handler. start() creates WSServerHandler once and starts it. When the
 * socket is bound, onStart registers every service's handlers in a method-keyed map and only then
 * passes the port to the caller's callback. Each incoming message is parsed, converted to an
 * RPCRequest, looked up in that map and answered through the handler's callback with the request's
 * id. notify() broadcasts notifications to all connections, and closing the last connection stops
 * USB scanning and closes all hub connections.
 */
package com.alnolin.flipper.flipperandroid.server

import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.HubConnectionType
import com.alnolin.flipper.flipperandroid.connectionmanager.ConnectionManager
import com.alnolin.flipper.flipperandroid.connectionmanager.ScanManager
import com.alnolin.flipper.flipperandroid.helpers.SentryHelper
import com.alnolin.flipper.flipperandroid.helpers.Serializers
import com.alnolin.flipper.flipperandroid.services.AudioService
import com.alnolin.flipper.flipperandroid.services.ConfigurationService
import com.alnolin.flipper.flipperandroid.services.ContentService
import com.alnolin.flipper.flipperandroid.services.DeviceSetOrientationService
import com.alnolin.flipper.flipperandroid.services.HubService
import com.alnolin.flipper.flipperandroid.services.MiscService
import com.alnolin.flipper.flipperandroid.services.ProjectService
import com.alnolin.flipper.flipperandroid.services.PythonService
import com.alnolin.flipper.flipperandroid.services.SettingsService
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error
import com.thetransactioncompany.jsonrpc2.JSONRPC2Notification
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response

import java.net.InetAddress
import java.net.InetSocketAddress

import org.java_websocket.WebSocket
import org.java_websocket.WebSocketImpl
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

private const val TAG = "WSServer"


class WSServer {
    /**
     * Created by the first start() and cleared by stop(), so the next start() builds a new server
     * that binds a new port.
     */
    private var server: WSServerHandler? = null
    private var mainActivity: MainActivity? = null
    /**
     * Keyed by RPC method. When two services declare the same method, the one registered later
     * replaces the earlier entry.
     */
    private val handlers: MutableMap<ClientAPIRequest, IRPCRequestHandler> = mutableMapOf()

    /**
     * cb receives the listening port. On the first start it arrives through onStart after all
     * services are registered, and when the server is already running it is called at once with
     * the current port.
     */
    fun start(mainActivity: MainActivity, cb: (Int) -> Unit) {
        FlipperLogger.d(TAG, "Starting")
        if (server == null) {
            server = WSServerHandler {
                FlipperLogger.d(TAG, "Started on port $it")
                registerAll(SettingsService(mainActivity))
                registerAll(HubService(mainActivity))
                registerAll(ConfigurationService(mainActivity))
                registerAll(ProjectService(mainActivity))
                registerAll(ContentService(mainActivity))
                registerAll(PythonService(mainActivity))
                registerAll(MiscService(mainActivity))
                registerAll(DeviceSetOrientationService(mainActivity))
                registerAll(AudioService(mainActivity))
                cb(it)
            }
        }
        this.mainActivity = mainActivity

        // Non-null here, because the block above assigned it if it was missing.
        val server = this.server!!
        if (!server.isStarted) {
            server.start()
        } else {
            FlipperLogger.d(TAG, "Already started")
            cb(server.port)
        }
    }

    /**
     * Clearing the field makes a later start() create a fresh handler, and the services are
     * registered again.
     */
    fun stop() {
        server?.stop()
        server = null
    }

    fun resetConnectionLostTimer() {
        server?.resetConnectionLostTimer()
    }

    private fun registerAll(service: IService) {
        service.handlers.forEach { handlers[it.method] = it }
    }

    /**
     * params are converted to a map and sent to every connection. With no running server, the
     * notification is dropped.
     */
    fun notify(rpcNotification: RPCNotification) {

        server?.notify(
            JSONRPC2Notification(
                rpcNotification.method.value,
                Serializers.convertToMap(rpcNotification.params)
            )
        )
    }

    private inner class WSServerHandler(val handleStart: ((Int) -> Unit)) :
        WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
        /**
         * Set after super.start(), so WSServer.start() never starts the same instance twice.
         */
        var isStarted: Boolean = false

        override fun start() {
            super.start()
            isStarted = true
        }

        /**
         * Marks every connection as having just answered a ping and restarts the lost-connection
         * timer, so the sockets are not dropped as dead. Failures are only logged.
         */
        fun resetConnectionLostTimer() {
            FlipperLogger.d(TAG, "Reset connection lost timer")
            try {
                connections.map { (it as? WebSocketImpl)?.updateLastPong() }
                startConnectionLostTimer()
            } catch (e: Exception) {
                FlipperLogger.e(TAG, "Failed to reset connection lost timer", e)
            }
        }

        /**
         * A socket that closes during the loop throws WebsocketNotConnectedException. That
         * exception is logged, so the remaining connections still get the message.
         */
        fun notify(notification: JSONRPC2Notification) {
            this.connections.forEach {
                try {
                    it.send(notification.toString())
                } catch (e: WebsocketNotConnectedException) {
                    FlipperLogger.e(TAG, "Can't emit on closed WebSocket")
                }
            }
        }

        override fun onOpen(connection: WebSocket, handshake: ClientHandshake) {
            FlipperLogger.d(TAG, "onOpen")
        }

        override fun onClose(connection: WebSocket, code: Int, reason: String, remote: Boolean) {
            FlipperLogger.d(TAG, "onClose: $code, \"$reason\", $remote")
            // An empty set means the last client has gone, so device scanning and all hub
            // connections are shut down.
            if (connections.isEmpty()) {
                ScanManager.stopScanning(HubConnectionType.USB)
                ConnectionManager.closeAllConnections()
            }
        }

        override fun onError(conn: WebSocket?, exception: Exception?) {
            FlipperLogger.e(TAG, "onError ${exception?.message}")
        }

        /**
         * Each failure stage answers differently. A null message or unparseable JSON gets a
         * plain-text reply with no JSON-RPC envelope. Bad params get INVALID_PARAMS and an unknown
         * method gets METHOD_NOT_FOUND, and both carry the request id.
         */
        override fun onMessage(connection: WebSocket?, message: String?) {
            val jsonRpc: JSONRPC2Request
            if (message == null) {
                SentryHelper.capture(TAG, "Message was null")
                connection?.send("Message was null")
                return
            }
            try {
                jsonRpc = JSONRPC2Request.parse(message)
            } catch (e: JSONRPC2ParseException) {
                SentryHelper.capture(e, message)
                connection?.send(e.toString())
                return
            }
            val rpc: RPCRequest
            try {
                rpc = RPCRequest.fromJSONRPC2Request(jsonRpc)
            } catch (e: Exception) {
                SentryHelper.capture(e)
                FlipperLogger.e(TAG, "Failed to parse RPC: $e at ${jsonRpc.method}")
                if (connection?.isOpen == true) {
                    connection.send(JSONRPC2Response(JSONRPC2Error.INVALID_PARAMS, jsonRpc.id).toString())
                } else {
                    SentryHelper.capture(TAG, "Server closed trying to send: INVALID_PARAMS")
                }
                return
            }
            val handler = handlers[rpc.method]
            if (handler == null) {
                FlipperLogger.e(TAG, "No RequestHandler for ${rpc.method}")
                SentryHelper.capture(TAG, "No RequestHandler for ${rpc.method}")
                if (connection?.isOpen == true) {
                    connection.send(JSONRPC2Response(JSONRPC2Error.METHOD_NOT_FOUND, jsonRpc.id).toString())
                }
                return
            }

            // The callback brings either err or result. An error is reported to Sentry and sent as
            // a JSON-RPC error. Otherwise result.params is converted to a map and sent with the
            // request's id. The socket is checked again before sending, and a closed one only
            // produces a Sentry report.
            handler.handleRequest(rpc) { err, result ->
                val response = if (err != null) {
                    SentryHelper.capture(err)
                    JSONRPC2Response(err, jsonRpc.id)
                } else {
                    JSONRPC2Response(Serializers.convertToMap(result!!.params), jsonRpc.id)
                }
                if (connection?.isOpen == true) {
                    connection.send(response.toString())
                } else {
                    SentryHelper.capture(TAG, "Server closed trying to send: $response")
                }
            }

        }

        /**
         * The library calls this once the socket is bound, so this.port holds the port the system
         * chose.
         */
        override fun onStart() {
            handleStart(this.port)
        }


    }

}
