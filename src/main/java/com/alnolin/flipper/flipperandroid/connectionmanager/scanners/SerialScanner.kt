/*
 * Polls the USB manager for attached devices and reports each one as a USB IDeviceFound with its
 * product and vendor IDs. scan starts a Timer whose task lists devices immediately and then every
 * 500 ms on the timer's thread. Every attached device is reported on every tick, so the callback
 * sees the same device repeatedly. stop cancels and clears the timer, which lets a later scan
 * start a fresh one.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.scanners

import android.content.Context
import android.hardware.usb.UsbManager
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.clientrpcapi.HubConnectionType
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStartScanParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.Serial
import com.alnolin.flipper.flipperandroid.connectionmanager.scanners.common.BaseScanner
import java.util.Timer
import java.util.TimerTask

class SerialScanner(
    context: Context,
    private val cb: (scannedDevice: IDeviceFound) -> Unit
) : BaseScanner {

    companion object {
        private const val TAG = "SerialScanner"
    }

    /**
     * Non-null while polling, and it serves as the flag that makes repeated scan calls no-ops.
     */
    private var timer: Timer? = null
    private val usbManager: UsbManager =
        context.applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager

    override fun scan(params: RPCRequestHubStartScanParams) {
        if (timer != null) {
            FlipperLogger.w(TAG, "Scanner already started")
            return
        }

        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    for (device in usbManager.deviceList.values) {
                        cb(
                            IDeviceFound(
                                id = device.deviceId.toString(),
                                name = device.deviceName,
                                type = HubConnectionType.USB,
                                serial = Serial(
                                    productID = device.productId.toDouble(),
                                    vendorID = device.vendorId.toDouble(),
                                )
                            )
                        )
                    }
                }
            }, 0, 500)
        }

    }

    override fun stop() {
        try {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // scan creates a new one. Calling stop without a running scan does nothing.
            timer?.cancel()
            timer = null
        } catch (e: IllegalArgumentException) {
            FlipperLogger.w(
                TAG,
                "Attempted to unregister serial scanner, but it was not registered to begin with."
            )
        }
    }
}
