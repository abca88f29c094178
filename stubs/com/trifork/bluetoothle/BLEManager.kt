// Stand-in for the BLE library com.trifork.bluetoothle, which no registry serves: scans and one
// GATT connection over Android's own BLE API (BluetoothLeScanner, BluetoothGatt).
package com.trifork.bluetoothle

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import java.util.UUID

private const val TAG = "BLEManager"

/** The Client Characteristic Configuration descriptor, which switches notifications on. */
private val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

@SuppressLint("MissingPermission")
class BLEManager(
    private val context: Context,
    private val callbacks: BLEManagerCallbacks? = null,
    private val logger: Logger? = null
) {
    private val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    private var scanListener: BLEManagerScanCallbacks? = null
    private var gatt: BluetoothGatt? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            scanListener?.onScanResult(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { scanListener?.onScanResult(it) }
        }

        override fun onScanFailed(errorCode: Int) {
            scanListener?.onScanFailed(errorCode)
        }
    }

    fun setScanListener(listener: BLEManagerScanCallbacks) {
        scanListener = listener
    }

    fun startScan(filters: List<ScanFilter>) {
        val scanner = adapter?.bluetoothLeScanner
        if (scanner == null) {
            logger?.e(TAG, "No BLE scanner, is Bluetooth off?")
            scanListener?.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR)
            return
        }
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanner.startScan(filters, settings, scanCallback)
    }

    fun stopScan() {
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    fun getRemoteDevice(address: String): BluetoothDevice? {
        return try {
            adapter?.getRemoteDevice(address)
        } catch (e: IllegalArgumentException) {
            logger?.e(TAG, "Invalid address $address")
            null
        }
    }

    fun connect(device: BluetoothDevice) {
        logger?.d(TAG, "Connecting to ${device.address}")
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    fun disconnect() {
        gatt?.disconnect()
    }

    fun discoverServices() {
        gatt?.discoverServices()
    }

    @Suppress("DEPRECATION")
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
        characteristic.value = data
        gatt?.writeCharacteristic(characteristic)
    }

    /**
     * Enables or disables notifications locally and, through the CCCD, on the remote device.
     */
    @Suppress("DEPRECATION")
    fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean) {
        val gatt = gatt ?: return
        gatt.setCharacteristicNotification(characteristic, enable)
        characteristic.getDescriptor(CCCD_UUID)?.let {
            it.value = if (enable) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(it)
        }
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> callbacks?.onConnected(gatt.device)
                BluetoothProfile.STATE_DISCONNECTED -> {
                    gatt.close()
                    this@BLEManager.gatt = null
                    callbacks?.onDisconnected(gatt.device, status)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            callbacks?.onServicesDiscovered(gatt.services)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            callbacks?.onCharacteristicChanged(characteristic, characteristic.value ?: ByteArray(0))
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            callbacks?.onCharacteristicRead(characteristic, characteristic.value ?: ByteArray(0))
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            callbacks?.onCharacteristicWrite(characteristic, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            callbacks?.onDescriptorWrite(descriptor, status)
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            callbacks?.onMtuChanged(mtu)
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            callbacks?.onReadRemoteRssi(rssi)
        }
    }
}
