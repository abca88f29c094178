// Stand-in for the BLE library com.trifork.bluetoothle, which no registry serves: what a GATT
// connection made by BLEManager reports.
package com.trifork.bluetoothle

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService

abstract class BLEManagerCallbacks {
    abstract fun onConnected(device: BluetoothDevice)
    abstract fun onDisconnected(device: BluetoothDevice, status: Int)
    abstract fun onServicesDiscovered(services: List<BluetoothGattService>)
    abstract fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic, data: ByteArray)
    abstract fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, data: ByteArray)
    abstract fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic, status: Int)
    abstract fun onDescriptorWrite(descriptor: BluetoothGattDescriptor, status: Int)
    abstract fun onMtuChanged(mtu: Int)
    abstract fun onReadRemoteRssi(rssi: Int)
    abstract fun onBondStateChanged(state: Int, device: BluetoothDevice)
}
