/*
 * Gives every device connection a shared identity and shared reporting: deviceFound.id names the
 * device to clients, while address is left to each transport to interpret. Subclasses supply open,
 * isOpen, close and send, and call the two helpers below to push events to clients over
 * App.wsServer.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.connections.common

import android.content.Context
import android.util.Base64

import com.alnolin.flipper.flipperandroid.App
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubDidReceiveMessageParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubDisconnectedParams
import com.alnolin.flipper.flipperandroid.connectionmanager.ConnectionManager
import com.alnolin.flipper.flipperandroid.server.RPCNotification

private const val TAG = "BaseConnection"

abstract class BaseConnection(
    protected val context: Context, val deviceFound: IDeviceFound, val address: String
) {
    abstract fun open(context: Context, options: Any, callback: (b: BaseConnection?) -> Unit)
    abstract fun isOpen(): Boolean
    abstract fun close()
    abstract fun send(message: ByteArray, callback: (numberOfBytes: Int) -> Unit)
    /**
     * Clients receive HubDisconnected before the connection is removed from ConnectionManager
     * under the same id.
     */
    fun handleOnDisconnected() {
        App.wsServer.notify(
            RPCNotification.HubDisconnected(RPCNotifyHubDisconnectedParams(deviceFound.id))
        )
        ConnectionManager.removeConnection(deviceFound.id)
    }

    fun handleIncoming(bytes: ByteArray) {
        App.wsServer.notify(
            RPCNotification.HubDidReceiveMessage(
                RPCNotifyHubDidReceiveMessageParams(
                    deviceFound.id,
                    Base64.encodeToString(bytes, Base64.DEFAULT)
                )
            )
        )
    }

}
