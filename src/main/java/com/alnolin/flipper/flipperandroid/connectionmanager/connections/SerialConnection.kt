/*
 * Connects to one USB serial device, found by matching its numeric device id against address, and
 * asks the user for USB access first when it is not yet granted. open either calls openSerial
 * directly or goes through requestPermission, whose one-shot receiver later calls openSerial or
 * reports null. openSerial opens the port, forwards every received chunk to handleIncoming and
 * registers a detach receiver that calls close. close unregisters that receiver, drops the port
 * and reports the disconnect through BaseConnection.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.connections

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.common.BaseConnection
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.common.usbserial.UsbSerialDevice

import java.io.IOException

/**
 * address must be the decimal string of a UsbDevice.deviceId, because both open and the detach
 * receiver compare against that form.
 */
class SerialConnection(context: Context, deviceFound: IDeviceFound, address: String) :
    BaseConnection(context, deviceFound, address) {
    private val usbManager: UsbManager =
        context.applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager
    /**
     * Stays null until openSerial finishes and again after close, and isOpen and send treat null
     * as closed.
     */
    private var serial: UsbSerialDevice? = null
    /**
     * Set from requestPermission until the permission broadcast arrives; while it is set, open
     * does not request access a second time.
     */
    private var isRequestingDeviceAccess = false
    /**
     * Set only while openSerial runs, so a call to open made during that time is ignored.
     */
    private var connecting = false

    private companion object {
        @Deprecated("Unscoped to the app and potentially conflicts with other applications")
        const val ACTION_USB_PERMISSION = "com.alnolin.retail.mindstorms.USB_PERMISSION"

        @Deprecated("Tag should match file name")
        const val TAG = "SerialConnection"
    }

    override fun open(
        context: Context,
        options: Any,
        callback: (b: BaseConnection?) -> Unit
    ) {
        if (connecting) {
            FlipperLogger.d(
                TAG, "Already connecting. Ignoring request to open ${deviceFound.id}"
            )
            return
        }

        // For example, address "1003" matches the device whose deviceId is 1003; if no attached
        // device matches, this throws instead of calling callback.
        val usbDevice = usbManager.deviceList.values.firstOrNull {
            it.deviceId.toString() == address
        } ?: throw Exception("Could not find USB device with id$address")
        if (usbManager.hasPermission(usbDevice)) {
            openSerial(usbDevice, callback)
        } else if (!isRequestingDeviceAccess) {
            requestPermission(usbDevice, callback)
        } else {
            FlipperLogger.d(TAG, "Already requesting device access")
        }
    }

    private fun requestPermission(usbDevice: UsbDevice, callback: (b: BaseConnection?) -> Unit) {
        isRequestingDeviceAccess = true
        // Handles exactly one permission reply, then unregisters itself, so each request registers
        // a fresh receiver.
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent) {
                if (intent.action != ACTION_USB_PERMISSION) {
                    FlipperLogger.w(TAG, "Received unexpected intent action: ${intent.action}")
                    return
                }
                context.unregisterReceiver(this)
                isRequestingDeviceAccess = false
                // The grant is read back from UsbManager rather than from the intent extras, so a
                // denied dialog ends in callback(null).
                if (usbManager.hasPermission(usbDevice)) {
                    openSerial(usbDevice, callback)
                } else {
                    callback(null)
                }
            }
        }
        // Registered before requestPermission so that the reply broadcast cannot arrive before
        // anything is listening for it.
        context.registerReceiver(broadcastReceiver, IntentFilter(ACTION_USB_PERMISSION))

        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(ACTION_USB_PERMISSION), 0)
        usbManager.requestPermission(usbDevice, pendingIntent)
    }

    private fun openSerial(usbDevice: UsbDevice, callback: (b: BaseConnection?) -> Unit) {
        connecting = true
        val usbConnection = usbManager.openDevice(usbDevice)
        val serialDevice = UsbSerialDevice.createUsbSerialDevice(usbDevice, usbConnection)
        serialDevice.open()
        // close unregisters this receiver, and unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered, so close expects openSerial to have got this far.
        context.registerReceiver(detachedReceiver, IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED))
        serialDevice.read { bytes -> handleIncoming(bytes) }
        // Assigned only after reading has started, so isOpen stays false until the port is fully
        // set up.
        serial = serialDevice
        callback(this)
        connecting = false
    }

    override fun isOpen(): Boolean {
        serial?.let {
            if (it.isOpen) {
                return true
            }
        }
        return false
    }

    /**
     * Order matters: the receiver is removed and the port closed before clients are told and the
     * connection leaves ConnectionManager.
     */
    override fun close() {
        context.unregisterReceiver(detachedReceiver)
        serial?.close()
        serial = null
        handleOnDisconnected()
    }

    override fun send(message: ByteArray, callback: (numberOfBytesSent: Int) -> Unit) {
        try {
            // Reports the full message length on success, and 0 on IOException or when closed.
            serial?.write(message) ?: return callback(0)
            callback(message.size)
        } catch (ioException: IOException) {
            FlipperLogger.e(TAG, "Error occurred while sending data", ioException)
            callback(0)
        }
    }

    /**
     * The detach of this connection's own device closes it, which notifies clients and drops it
     * from ConnectionManager.
     */
    private val detachedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val detached = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            // A detach of another device, such as deviceId 1004 when address is "1003", leaves
            // this connection open.
            if (detached?.deviceId?.toString() != address) return
            FlipperLogger.d(TAG, "Serial device detached!")
            close()
        }
    }
}
