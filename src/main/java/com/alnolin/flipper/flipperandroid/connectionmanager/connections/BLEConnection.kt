/*
 * Connects to a Bluetooth LE device at the given address through a BLEManager and exposes it as a
 * BaseConnection. open stops scanning and connects; onConnected starts service discovery, and
 * onServicesDiscovered stores the matching characteristic, turns on notifications and passes this
 * connection to the open callback. The stored characteristic is the shared state that isOpen and
 * send depend on. A disconnect before any device was recorded gives the open callback null; a
 * later one clears the state and calls handleOnDisconnected.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.connections

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.common.BaseConnection
import com.trifork.bluetoothle.BLEManager
import com.trifork.bluetoothle.BLEManagerCallbacks
import com.trifork.bluetoothle.Logger
import java.util.UUID

class BLEConnection(context: Context, deviceFound: IDeviceFound, address: String) : BaseConnection(context, deviceFound, address) {
    private val TAG = "BLEConnection"
    private var bluetoothDevice: BluetoothDevice? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    /**
     * Callback from open; it gets this connection once the characteristic is found, or null if the
     * link drops before onConnected ran.
     */
    private var callback: ((BaseConnection?) -> Unit)? = null
    /**
     * Only one pending write is tracked: calling send again before onCharacteristicWrite replaces
     * both the callback and the size.
     */
    private var writeCallback: ((Int) -> Unit)? = null
    private var writeMessageSize = 0

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("00001623-1212-EFDE-1623-785FEABCD123")
        val CHARACTERISTIC_UUID = UUID.fromString("00001624-1212-efde-1623-785feabcd123")
    }

    override fun open(context: Context, options: Any, callback: (BaseConnection?) -> Unit) {
        this.callback = callback
        bleManager.stopScan()
        // If getRemoteDevice returns null, no connect is attempted and the open callback is not
        // called here.
        bleManager.getRemoteDevice(address)?.let {
            FlipperLogger.d(TAG, "remoteDevice found")
            bleManager.connect(it)
        }
    }

    override fun isOpen(): Boolean {
        // Becomes true only after onServicesDiscovered finds the characteristic, and false again
        // after onDisconnected clears it.
        return characteristic != null
    }

    override fun close() {
        bleManager.disconnect()
    }

    override fun send(message: ByteArray, callback: (Int) -> Unit) {
        characteristic?.let {
            writeCallback = callback
            writeMessageSize = message.size
            bleManager.writeCharacteristic(it, message)
            // The write callback reports the size once the write completes
            return
        }
        // Reached when there is no characteristic yet, or none since a disconnect; the caller is
        // told 0 bytes were sent.
        callback(0)
    }

    private val bleCallbacks = object : BLEManagerCallbacks() {

        override fun onBondStateChanged(state: Int, device: BluetoothDevice) {
            FlipperLogger.d(TAG, "onBondStateChanged")
        }

        override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
            handleIncoming(data)
        }

        override fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
            FlipperLogger.d(TAG, "onCharacteristicRead")
        }

        override fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic, status: Int) {
            FlipperLogger.d(TAG, "onCharacteristicWrite")
            // Reports the size stored by the last send, whatever the status value is.
            writeCallback?.invoke(writeMessageSize)
        }

        override fun onConnected(device: BluetoothDevice) {
            FlipperLogger.d(TAG, "onConnected")
            bluetoothDevice = device
            bleManager.discoverServices()
        }

        override fun onDescriptorWrite(descriptor: BluetoothGattDescriptor, status: Int) {
            FlipperLogger.d(TAG, "onDescriptorWrite")
        }

        override fun onDisconnected(device: BluetoothDevice, status: Int) {
            // bluetoothDevice is set only in onConnected, so null here means the connection never
            // came up.
            if (bluetoothDevice == null) {
                FlipperLogger.d(TAG, "Failed to open connection")
                callback?.invoke(null)
                return
            }
            FlipperLogger.d(TAG, "onDisconnected")
            bluetoothDevice = null
            characteristic = null
            handleOnDisconnected()

        }

        override fun onMtuChanged(mtu: Int) {
            FlipperLogger.d(TAG, "onMtuChanged")
        }

        override fun onReadRemoteRssi(rssi: Int) {
            FlipperLogger.d(TAG, "onReadRemoteRssi")
        }

        override fun onServicesDiscovered(services: List<BluetoothGattService>) {
            FlipperLogger.d(TAG, "onServicesDiscovered")

            // If either the service or the characteristic is missing, the method returns early,
            // characteristic stays null and the open callback is not called.
            val service = services.firstOrNull { it.uuid == SERVICE_UUID } ?: run {
                FlipperLogger.e(TAG, "Could not find service on device")
                return
            }

            val characteristic = service.getCharacteristic(CHARACTERISTIC_UUID) ?: run {
                FlipperLogger.e(TAG, "Could not find characteristic on device")
                return
            }
            this@BLEConnection.characteristic = characteristic

            // Enabling notifications is what makes onCharacteristicChanged deliver incoming data
            // to handleIncoming.
            bleManager.setCharacteristicNotification(characteristic, true)
            callback?.invoke(this@BLEConnection)
        }
    }

    /**
     * Declared after bleCallbacks because Kotlin runs property initializers in order; placed
     * earlier, a null callbacks object would be passed in. The Logger object forwards each level
     * to FlipperLogger.
     */
    private val bleManager: BLEManager = BLEManager(context, bleCallbacks, object : Logger {
        override fun d(TAG: String, message: String) {
            FlipperLogger.d(TAG, message)
        }

        override fun e(TAG: String, message: String) {
            FlipperLogger.e(TAG, message)
        }

        override fun i(TAG: String, message: String) {
            FlipperLogger.i(TAG, message)
        }

        override fun w(TAG: String, message: String) {
            FlipperLogger.w(TAG, message)
        }
    })
}
