/*
 * Scans for Bluetooth LE devices and reports each scan result to cb as an IDeviceFound, with no
 * deduplication done here. scan checks the service UUIDs, then replaces the coroutine scope and
 * runs startScan on Dispatchers.IO. startScan obtains Bluetooth permissions and location services
 * through mainActivity before starting BLEManager with one filter per service. stop cancels that
 * scope and stops BLEManager. The scanning flag is shared with the listener set in init, which
 * logs a failure only while a scan is wanted.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.scanners

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.content.Context
import android.location.LocationManager
import android.os.ParcelUuid
import android.util.Base64

import androidx.core.location.LocationManagerCompat

import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.Ble
import com.alnolin.flipper.flipperandroid.clientrpcapi.HubConnectionType
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStartScanParams
import com.alnolin.flipper.flipperandroid.connectionmanager.scanners.common.BaseScanner
import com.alnolin.flipper.flipperandroid.helpers.BluetoothPermissionHelper
import com.trifork.bluetoothle.BLEManager
import com.trifork.bluetoothle.BLEManagerScanCallbacks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

class BLEScanner(
    private val mainActivity: MainActivity,
    private val cb: (device: IDeviceFound) -> Unit
) : BaseScanner {
    private val TAG = "BLEScanner"
    private val bleManager = BLEManager(mainActivity)
    private var scanning = false
    /**
     * A new scope is made for each scan call, so cancelling it affects only the latest pending
     * startScan.
     */
    private var scannerScope: CoroutineScope? = null

    init {
        // Registered once at construction, so the same listener serves every later scan.
        bleManager.setScanListener(object : BLEManagerScanCallbacks {
            override fun onScanFailed(errorCode: Int) {
                // A failure that arrives after stop, or after an earlier failure, is dropped
                // without logging.
                if (scanning) {
                    FlipperLogger.e(TAG, "Scanning failed with errorCode $errorCode")
                    scanning = false
                }
            }

            override fun onScanResult(sr: ScanResult) {

                // Keys are company ids in decimal, so id 1234 becomes "1234", and values are the
                // Base64 of that company's advertised bytes; a result without a scan record
                // reports an empty map.
                val manufacturerData = mutableMapOf<String, String>()
                val scanRecord = sr.scanRecord
                if (scanRecord != null) {
                    val msd = scanRecord.manufacturerSpecificData
                    // manufacturerSpecificData is a SparseArray, so it is walked by index through
                    // keyAt and valueAt.
                    for (i in 0 until msd.size()) {
                        val manufacturerId = msd.keyAt(i)
                        val data = msd.valueAt(i)
                        manufacturerData[manufacturerId.toString()] =
                            Base64.encodeToString(data, Base64.DEFAULT)
                    }
                }

                // A device that advertises no name is reported with an empty string.
                val deviceFound = IDeviceFound(
                    Ble(
                        manufacturerData,
                        sr.rssi.toDouble()
                    ),
                    null,
                    sr.device.address,
                    sr.device.name ?: "",
                    null,
                    HubConnectionType.BluetoothLowenergy
                )
                cb(deviceFound)
            }
        })
    }

    override fun stop() {
        // Cleared before anything else, so failure callbacks raised while stopping are not logged.
        scanning = false
        // A startScan still waiting on the permission or location request is cancelled if it is
        // suspended at a cancellable point, so it does not start scanning after stop.
        scannerScope?.cancel()
        scannerScope = null
        bleManager.stopScan()
    }

    override fun scan(params: RPCRequestHubStartScanParams) {
        // A service that is not a UUID string throws IllegalArgumentException here, while the
        // request can still be answered with it; inside startScan it would be lost.
        params.bleServices?.forEach { ParcelUuid.fromString(it) }
        scanning = true
        // Cancelling the previous scope first means repeated scan calls leave only the newest
        // startScan running.
        scannerScope?.cancel()
        scannerScope = CoroutineScope(Dispatchers.IO)
        scannerScope?.async {
            startScan(params.bleServices)
        }
    }

    /**
     * Returns true at once when location is already on; otherwise the result is whatever the
     * location request through activityManager answers.
     */
    private suspend fun enableLocationServices(): Boolean {
        val locationManager =
            mainActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            return mainActivity.activityManager.requestEnableLocationServices()
        }
        return true
    }

    private suspend fun startScan(services: List<String>?) {
        val permissionHelper =
            BluetoothPermissionHelper(mainActivity)
        val response =
            permissionHelper.requestBluetoothPermissions()

        // Any status other than Ok ends the attempt without starting BLEManager, and only the
        // status name is logged.
        if (response != BluetoothPermissionHelper.Status.Ok) {
            FlipperLogger.d(TAG, "Bluetooth permissions not granted: ${response.name}")
            return
        }

        if (!enableLocationServices()) {
            FlipperLogger.d(TAG, "Failed to enable location services")
            return
        }

        FlipperLogger.d(TAG, "Started ble scanning")

        // With null or empty services this list stays empty and is passed to BLEManager unchanged.
        val filters = mutableListOf<ScanFilter>()
        services?.forEach {
            filters.add(
                ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(it)).build())
        }

        bleManager.startScan(filters)
    }
}
