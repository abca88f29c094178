/*
 * Keeps at most one scanner per hub connection type and passes what the scanners find to the
 * websocket clients. startScanning creates a scanner for a type on first use, caches it and starts
 * it. Each scanner reports devices through emit, which prefixes the device id with the type value
 * and "|" and sends a device-found notice. getDeviceAddress strips that prefix, so
 * ConnectionManager can recover the address from an id. Stopping a type stops its cached scanner
 * and reports that scanning stopped.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager

import com.alnolin.flipper.flipperandroid.App
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.HubConnectionType
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubDeviceFoundParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubScanningStoppedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStartScanParams
import com.alnolin.flipper.flipperandroid.connectionmanager.scanners.BLEScanner
import com.alnolin.flipper.flipperandroid.connectionmanager.scanners.BluetoothScanner
import com.alnolin.flipper.flipperandroid.connectionmanager.scanners.SerialScanner
import com.alnolin.flipper.flipperandroid.connectionmanager.scanners.common.BaseScanner
import com.alnolin.flipper.flipperandroid.server.RPCNotification

object ScanManager {
    private val TAG = ScanManager::class.java.simpleName

    private const val AddressSeparator = "|"

    /**
     * Scanners cached by type in insertion order. A type with no scanner is stored as null;
     * startScanning treats null as missing, so creation is tried again on each call.
     */
    private val scanners = LinkedHashMap<HubConnectionType, BaseScanner?>()

    private fun createScanner(connectionType: HubConnectionType, mainActivity: MainActivity): BaseScanner? {
        FlipperLogger.d(TAG, "Creating scanner instance for hub type $connectionType")
        return when(connectionType){
            HubConnectionType.BluetoothClassic -> BluetoothScanner(mainActivity, ::emit)
            HubConnectionType.BluetoothLowenergy -> BLEScanner(mainActivity, ::emit)
            HubConnectionType.USB -> SerialScanner(mainActivity, ::emit)
            else -> null
        }
    }

    /**
     * Passes params to scan on every call, including when the scanner was already cached.
     */
    fun startScanning(mainActivity: MainActivity, params: RPCRequestHubStartScanParams) {
        synchronized(scanners) {
            val connectionType = params.type
            var scanner = scanners[connectionType]
            if (scanner == null) {
                scanner = createScanner(params.type, mainActivity)
                scanners[connectionType] = scanner
            }
            FlipperLogger.d(TAG, "Start scanning for hub type ${params.type}")
            scanner?.scan(params)
        }
    }

    /**
     * The stopped notice is sent outside the lock, and it is sent even when no scanner exists for
     * the type.
     */
    fun stopScanning(type: HubConnectionType) {
        synchronized(scanners) {
            FlipperLogger.d(TAG, "Stop scanning for hub type $type")
            val scanner = scanners[type]
            scanner?.stop()
        }
        App.wsServer.notify(RPCNotification.HubScanningStopped(RPCNotifyHubScanningStoppedParams(type)))
    }

    fun stopBluetoothScanning() {
        synchronized(scanners) {
            val nonNullBluetoothScannerTypes =
                    listOf(HubConnectionType.BluetoothClassic, HubConnectionType.BluetoothLowenergy)
                    .filter {
                        scanners[it] != null
                    }
            // stopScanning locks scanners again; JVM monitors are reentrant, so this nested call
            // does not block.
            for (type in nonNullBluetoothScannerTypes) {
                stopScanning(type)
            }
        }
    }

    /**
     * Returns the text after the first "|". For "abc|x|y" it gives "x|y", and an id without "|"
     * comes back whole.
     */
    fun getDeviceAddress(deviceId: String): String {
        return deviceId.substringAfter(AddressSeparator)
    }

    @Suppress("SameParameterValue")
    internal fun emit(iDeviceFound: IDeviceFound){
        // The id is the type value, then "|", then the scanner's id. The same device found over
        // USB and over Bluetooth therefore gets two distinct ids.
        val id = "${iDeviceFound.type.value}$AddressSeparator${iDeviceFound.id}"
        App.wsServer.notify(
                RPCNotification.HubDeviceFound(RPCNotifyHubDeviceFoundParams(IDeviceFound(iDeviceFound.ble,
                iDeviceFound.btc,
                id,
                iDeviceFound.name,
                iDeviceFound.serial,
                iDeviceFound.type)))
        )
    }
}
