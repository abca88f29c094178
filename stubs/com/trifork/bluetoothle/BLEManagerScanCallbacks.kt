// Stand-in for the BLE library com.trifork.bluetoothle, which no registry serves: what a scan
// started by BLEManager reports.
package com.trifork.bluetoothle

import android.bluetooth.le.ScanResult

interface BLEManagerScanCallbacks {
    fun onScanResult(sr: ScanResult)
    fun onScanFailed(errorCode: Int)
}
