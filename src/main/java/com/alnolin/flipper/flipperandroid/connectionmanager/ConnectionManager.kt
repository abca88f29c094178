/*
 * Keeps one open hub connection per device id and manages opening and closing them for callers.
 * connectDevice builds a connection of the device's type and parks it, with the caller's callback,
 * in pendingConnections. When the open finishes, handleConnectionOpened runs every queued
 * callback, stores the connection and sends a hub-connected notice. Both methods lock on the
 * connections map, so a second caller for the same id only adds its callback. disconnectDevice and
 * the bulk close methods remove entries and send hub-disconnected notices.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager

import android.content.Context
import android.os.Handler

import com.alnolin.flipper.flipperandroid.App
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.HubConnectionType
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.clientrpcapi.PlatformType
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubConnectedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubDisconnectedParams
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.BLEConnection
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.BluetoothConnection
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.SerialConnection
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.common.BaseConnection
import com.alnolin.flipper.flipperandroid.helpers.DeviceHelper
import com.alnolin.flipper.flipperandroid.server.RPCNotification

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

object ConnectionManager {

    private val TAG = ConnectionManager::class.java.simpleName

    /**
     * Open connections keyed by device id; an entry appears only after handleConnectionOpened
     * receives a non-null connection.
     */
    private val connections: ConcurrentMap<String, BaseConnection> = ConcurrentHashMap()
    /**
     * Connections still opening, keyed by device id; an entry is removed when its open finishes or
     * when connectDevice throws.
     */
    private val pendingConnections: ConcurrentMap<String, PendingConnection> = ConcurrentHashMap()

    private fun createConnection(activity: MainActivity, deviceFound: IDeviceFound, address: String): BaseConnection {
        FlipperLogger.d(TAG, "Creating ${deviceFound.type} connection...")
        return when(deviceFound.type){
            HubConnectionType.BluetoothClassic -> BluetoothConnection(activity, deviceFound, address)
            HubConnectionType.BluetoothLowenergy -> BLEConnection(activity, deviceFound, address)
            HubConnectionType.USB -> SerialConnection(activity, deviceFound, address)
            else -> throw IllegalArgumentException("Unknown connection type: ${deviceFound.type}")
        }
    }

    /**
     * Holds one connection being opened and the callbacks of every caller waiting on it; resolve
     * calls them in the order they were added.
     */
    private class PendingConnection(val connection: BaseConnection) {
        private val callbacks = ArrayList<(Boolean) -> Unit>()

        val callbackCnt get() = callbacks.size

        fun addCallback(cb: (Boolean) -> Unit) = apply {
            callbacks.add(cb)
        }

        fun resolve(success: Boolean) {
            callbacks.forEach {
                // A callback that throws is logged and skipped, so the remaining callbacks still
                // run.
                try {
                    it.invoke(success)
                } catch (e: Exception) {
                    val id = connection.deviceFound.id
                    FlipperLogger.d(TAG, "Connection callback failed for $id: $e")
                }
            }
        }
    }

    /**
     * A null connection means the open failed: waiting callbacks get false, and nothing is stored
     * or notified.
     */
    internal fun handleConnectionOpened(deviceId: String, connection: BaseConnection?) {
        synchronized(connections) {
            val success = (connection != null)

            // The pending entry is removed before its callbacks run, so a callback that calls
            // connectDevice again starts a fresh attempt instead of piggybacking.
            pendingConnections.remove(deviceId)?.apply {
                resolve(success)
            }

            if (success) {
                connections[deviceId] = connection!!
                App.wsServer.notify(RPCNotification.HubConnected(RPCNotifyHubConnectedParams(deviceId)))
            }
        }
    }

    fun connectDevice(activity: MainActivity, deviceFound: IDeviceFound, cb: (Boolean) -> Unit) {
        synchronized(connections){
            val deviceId = deviceFound.id
            val connection = connections[deviceId]
            // Reuses a pending entry for this id; otherwise it takes the address from the id and
            // creates a new connection. For id "X|abc" the address passed on is "abc".
            val pendingConnection = pendingConnections[deviceId] ?: run {
                val deviceAddress = ScanManager.getDeviceAddress(deviceFound.id)
                PendingConnection(createConnection(activity, deviceFound, deviceAddress)).let {
                    pendingConnections.putIfAbsent(deviceId, it) ?: it
                }
            }

            pendingConnection.addCallback(cb)

            // Only the first caller starts the open. Callers that find more than one callback
            // waiting return here and get the result later through resolve.
            if (pendingConnection.callbackCnt > 1) {
                FlipperLogger.d(TAG, "Piggybacking on pending connection for $deviceId")
                return
            }
            try {
                // If the id is already connected, the open is skipped and the stored connection is
                // reported as opened. That passes true to the callback and sends the hub-connected
                // notice again.
                connection?.let {
                    FlipperLogger.d(TAG, "Connection already open for $deviceId")
                    handleConnectionOpened(deviceId, it)
                } ?: pendingConnection.connection.open(activity, options = {

                }) {
                    handleConnectionOpened(deviceId, it)
                }
            } catch (e: Exception) {
                // Drops the pending entry so a later connectDevice can retry; the exception still
                // reaches the caller.
                pendingConnections.remove(deviceId)
                throw e
            }
        }
    }

    /**
     * Sends the hub-disconnected notice even when no connection is stored for the id.
     */
    fun disconnectDevice(deviceId: String) {
        val connection = connections[deviceId]
        if (connection != null) {
            connection.close()
            removeConnection(deviceId)
        }
        App.wsServer.notify(RPCNotification.HubDisconnected(RPCNotifyHubDisconnectedParams(deviceId)))
    }

    fun removeConnection(deviceId: String) {
        connections.remove(deviceId)
    }

    fun getConnections(): List<IDeviceFound> {
        return connections.values.map { it.deviceFound }
    }

    fun getConnection(deviceId: String): BaseConnection? {
        return connections[deviceId]
    }

    /**
     * filter builds a new map first, so disconnectDevice can remove entries from connections while
     * these keys are walked.
     */
    fun closeAllBluetoothConnections() {
        connections.filter {
            it.value is BluetoothConnection || it.value is BLEConnection
        }.keys.forEach {
            disconnectDevice(it)
        }
    }

    fun closeAllConnections() {
        // The key view of a ConcurrentHashMap allows disconnectDevice to remove entries during
        // this loop.
        connections.keys.forEach {
            disconnectDevice(it)
        }
    }

    /**
     * Closes each stored connection that reports not open, but leaves it in the map. On Chrome it
     * also schedules a check 5000 ms later for each pending connection, which calls bondFailed on
     * a classic Bluetooth connection that is still not open. Handler() uses the calling thread's
     * Looper, so this must run on a thread that has one.
     */
    fun validateConnections(context: Context) {
        connections.filter {
            !it.value.isOpen()
        }.forEach {
            it.value.close()
        }
        val platformType = DeviceHelper.getPlatformType(context)
        if (platformType == PlatformType.Chrome) {
            pendingConnections.forEach {
                Handler().postDelayed({
                    val connection = it.value.connection
                    if (connection is BluetoothConnection && !connection.isOpen()) {
                        connection.bondFailed(context)
                    }
                }, 5000)
            }
        }
    }
}
