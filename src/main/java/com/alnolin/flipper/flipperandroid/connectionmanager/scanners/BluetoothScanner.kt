/*
 * Turns Android Bluetooth Classic discovery into IDeviceFound callbacks for devices that have a
 * name. scan creates an IO coroutine scope, registers the broadcast receiver with the intent
 * filter and runs startDiscovery. startDiscovery first reports bonded devices without signal
 * strength and then starts adapter discovery. The receiver reports each found device with its RSSI
 * and restarts discovery when a pass finishes. The scope serves as the running flag: scan does
 * nothing while it exists, and stop cancels it, stops discovery and unregisters the receiver.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.scanners

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.Btc
import com.alnolin.flipper.flipperandroid.clientrpcapi.HubConnectionType
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStartScanParams
import com.alnolin.flipper.flipperandroid.connectionmanager.scanners.common.BaseScanner
import com.alnolin.flipper.flipperandroid.helpers.BluetoothPermissionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

class BluetoothScanner(
    private val mainActivity: MainActivity,
    private val cb: (scannedDevice: IDeviceFound) -> Unit,
) : BaseScanner {

    companion object {
        private const val TAG = "BluetoothScanner"
    }

    /**
     * Non-null only between scan and stop. The receiver launches its work in this scope, so
     * broadcasts that arrive after stop has cleared it are ignored.
     */
    private var scannerScope: CoroutineScope? = null

    fun onDeviceFound(device: BluetoothDevice, rssi: Double?) {
        // Devices without a name are dropped, both bonded ones and ones found by discovery.
        if (device.name != null) {
            cb(
                IDeviceFound(
                    btc = rssi?.let { Btc(it) },
                    id = device.address,
                    name = device.name ?: "",
                    type = HubConnectionType.BluetoothClassic
                )
            )
        }
    }

    private val receiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                scannerScope?.async {
                    when (intent.action) {
                        BluetoothDevice.ACTION_FOUND -> {
                            // Discovery has found a device. Get the BluetoothDevice
                            // object and its info from the Intent.
                            val device: BluetoothDevice =
                                intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)!!
                            // When the intent lacks an RSSI extra, the fallback Short.MIN_VALUE is
                            // reported as -32768.0.
                            val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)

                            onDeviceFound(device, rssi.toDouble())
                        }

                        BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                            FlipperLogger.d(TAG, "Discovery finished")
                            // Restarting on every finish keeps discovery running in a loop until
                            // stop() cancels the scope. The finish of a discovery that
                            // startDiscovery cancelled comes while its new one runs, which is kept.
                            if (BluetoothAdapter.getDefaultAdapter()?.isDiscovering != true) {
                                startDiscovery()
                            }
                        }
                    }
                }
            }
        }

    private fun unregisterReceiver() {
        // Unregistering a receiver that is not registered throws, so a failure here is only logged
        // and stop still finishes.
        try {
            mainActivity.unregisterReceiver(receiver)
        } catch (e: Exception) {
            FlipperLogger.w(TAG, "Preventing crash when receiver is not registered")
        }
    }

    override fun stop() {
        // Calling stop before scan, or calling it a second time, returns here without touching the
        // adapter or the receiver.
        scannerScope ?: return
        scannerScope?.cancel()
        scannerScope = null

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter?.isDiscovering == true) {
            bluetoothAdapter.cancelDiscovery()
        }
        unregisterReceiver()
        FlipperLogger.d(TAG, "Stopped scanning")
    }

    private val intentFilter = IntentFilter().apply {
        addAction(BluetoothDevice.ACTION_FOUND)
        addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
    }

    override fun scan(params: RPCRequestHubStartScanParams) {
        // A second scan while one is running is a no-op, so the receiver is never registered
        // twice.
        if (scannerScope != null) {
            return
        }

        scannerScope = CoroutineScope(Dispatchers.IO)

        mainActivity.registerReceiver(receiver, intentFilter)
        scannerScope?.async {
            startDiscovery()
        }
    }

    /**
     * Also called from the receiver on each finished pass, so every pass re-checks permissions and
     * re-reports bonded devices before starting again.
     */
    suspend fun startDiscovery() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
            ?: throw Exception("Device does not support bluetooth")

        val permissions = BluetoothPermissionHelper(mainActivity).requestBluetoothPermissions()
        // No discovery is started here, but the scope stays set, so a new scan call returns early
        // until stop is called.
        if (permissions != BluetoothPermissionHelper.Status.Ok) {
            FlipperLogger.d(
                TAG,
                "Bluetooth permissions not granted: ${permissions.name}"
            )
            return
        }

        if (adapter.isDiscovering) {
            adapter.cancelDiscovery()
        }

        FlipperLogger.d(TAG, "Started bluetooth scanning")

        // Bonded devices are reported with a null RSSI, which onDeviceFound turns into a null btc.
        adapter.bondedDevices.forEach {
            onDeviceFound(it, null)
        }

        adapter.startDiscovery()
    }
}
