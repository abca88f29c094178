/*
 * Exercises the hub RPC methods against Robolectric's Bluetooth, GATT and USB shadows. Each test
 * starts a Host and drives a scan or a connection over the WebSocket. It plays the device's side
 * by firing shadow callbacks, sending broadcasts or feeding streams, then checks the notifications
 * and replies that come back. Connections are looked up in ConnectionManager and, for USB, in the
 * serial object's private fields through reflection, so those tests depend on the field names
 * serial and connection.
 */
package com.alnolin.flipper.flipperandroid

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.util.Base64
import android.view.WindowManager
import com.alnolin.flipper.flipperandroid.connectionmanager.ConnectionManager
import com.alnolin.flipper.flipperandroid.connectionmanager.ScanManager
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.BLEConnection
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.SPP_UUID
import java.util.UUID
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HubTest {
    private lateinit var host: Host
    private lateinit var rpc: Rpc
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    private val address = "00:11:22:33:44:55"

    @Before
    fun setUp() {
        host = Host()
        rpc = host.rpc()
        // Every test starts with fine location granted and with both Bluetooth and location
        // switched on.
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(adapter).setEnabled(true)
        shadowOf(host.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
    }

    @After
    fun tearDown() {
        host.close()
        // ScanManager keeps its scanners in a static map that outlives the Host; clearing it keeps
        // one test's scanners out of the next test.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(ScanManager::class.java, "scanners").clear()
    }

    /**
     * extra is pasted into the device object as it is. Example: deviceJson("usb", "5") gives
     * {"device":{"id":"usb|5","name":"Hub","type":"usb"}}.
     */
    private fun deviceJson(type: String, id: String, extra: String = "") =
        """{"device":{"id":"$type|$id","name":"Hub","type":"$type"$extra}}"""

    /**
     * The bytes travel Base64-encoded without line breaks.
     */
    private fun send(id: String, bytes: ByteArray) =
        rpc.call("/hub/send", JSONObject().put("id", id).put("message", Base64.encodeToString(bytes, Base64.NO_WRAP)).toString())

    private fun received(id: String): ByteArray {
        // Waits for data from this connection only; other messages stay parked for later waits.
        val message = rpc.next { it.optString("method") == "/hub/didReceiveMessage" && it.getJSONObject("params").getString("id") == id }
        return Base64.decode(message.getJSONObject("params").getString("message"), Base64.DEFAULT)
    }

    /**
     * Builds the hub's GATT service. withCharacteristic = false leaves out the characteristic that
     * a connection needs.
     */
    private fun hubService(withCharacteristic: Boolean = true) =
        BluetoothGattService(BLEConnection.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            if (withCharacteristic) {
                val properties = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or
                    BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY
                val permissions = BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
                addCharacteristic(BluetoothGattCharacteristic(BLEConnection.CHARACTERISTIC_UUID, properties, permissions).apply {
                    addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
                })
            }
        }

    private fun gattOf(device: BluetoothDevice): BluetoothGatt {
        // Waits for the connection to create its GATT client, then takes the newest one.
        Host.idleUntil { shadowOf(device).bluetoothGatts.isNotEmpty() }
        return shadowOf(device).bluetoothGatts.last()
    }

    @Test
    fun bleScanFindsAdvertisingHubsUntilStopped() {
        assertTrue(rpc.call("/hub/startscan", """{"type":"bluetooth-lowenergy"}""").has("result"))
        val scanner = adapter.bluetoothLeScanner
        // The scan starts after the call returns, so the test waits for the callback to be
        // registered before it delivers a result.
        Host.idleUntil { shadowOf(scanner).scanCallbacks.isNotEmpty() }
        // Manufacturer specific data of company 0x0397: 01 02.
        val record = ScanRecord.parseFromBytes(byteArrayOf(5, 0xFF.toByte(), 0x97.toByte(), 0x03, 1, 2))
        val result = ScanResult(adapter.getRemoteDevice(address), record, -60, 0L)
        shadowOf(scanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }

        // This notification's method has no leading slash, unlike the other hub methods.
        val device = rpc.notification("hub/devicefound").getJSONObject("device")
        assertEquals("bluetooth-lowenergy|$address", device.getString("id"))
        // The key is the company id in decimal: 0x0397 = 3 * 256 + 151 = 919. The two data bytes
        // come back Base64-encoded, and trim drops any trailing newline of the encoding.
        assertEquals("AQI=", device.getJSONObject("ble").getJSONObject("manufacturerData").getString("919").trim())
        assertEquals(-60.0, device.getJSONObject("ble").getDouble("rssi"), 0.0)

        assertTrue(rpc.call("/hub/stopscan", """{"type":"bluetooth-lowenergy"}""").has("result"))
        assertEquals("bluetooth-lowenergy", rpc.notification("/hub/scanningstopped").getString("type"))
        // Stopping the scan removes every registered scan callback.
        assertTrue(shadowOf(scanner).scanCallbacks.isEmpty())
    }

    @Test
    fun bleConnectionOpensOnceTheCharacteristicIsFound() {
        val id = "bluetooth-lowenergy|$address"
        val device = adapter.getRemoteDevice(address)
        // Two connects while the first is pending share one open.
        rpc.request(901, "/hub/connect", deviceJson("bluetooth-lowenergy", address, ",\"ble\":{\"rssi\":-60}"))
        val gatt = gattOf(device)
        rpc.request(902, "/hub/connect", deviceJson("bluetooth-lowenergy", address, ",\"ble\":{\"rssi\":-60}"))
        Host.idle()
        // The second connect opened no GATT client of its own.
        assertEquals(1, shadowOf(device).bluetoothGatts.size)

        shadowOf(gatt).addDiscoverableService(hubService(withCharacteristic = false))
        shadowOf(gatt).notifyConnection(address)
        Host.idle()
        // Without the characteristic no connection is registered, and neither pending request has
        // been answered yet.
        assertTrue(ConnectionManager.getConnections().isEmpty())

        // The bare service is swapped for the full one and discovery runs again; this completes
        // the pending open.
        shadowOf(gatt).removeDiscoverableService(gatt.services.first())
        shadowOf(gatt).addDiscoverableService(hubService())
        gatt.discoverServices()
        assertTrue(rpc.next { it.optInt("id") == 901 }.has("result"))
        // Both pending requests are answered with a result by the single open.
        assertTrue(rpc.next { it.optInt("id") == 902 }.has("result"))
        assertEquals(id, rpc.notification("/hub/connected").getString("id"))
        val connections = rpc.call("/hub/connections").getJSONObject("result").getJSONArray("devices")
        assertEquals(id, connections.getJSONObject(0).getString("id"))

        assertTrue(send(id, byteArrayOf(1, 2, 3)).has("result"))
        // The payload reaches the characteristic exactly as sent.
        assertArrayEquals(byteArrayOf(1, 2, 3), shadowOf(gatt).latestWrittenBytes)
        // One send gets one reply.
        Thread.sleep(300)
        assertTrue(rpc.messages.none { it.has("id") })

        val characteristic = gatt.getService(BLEConnection.SERVICE_UUID).getCharacteristic(BLEConnection.CHARACTERISTIC_UUID)
        // The older two-argument callback reads the value from the characteristic, so the value is
        // set on it first.
        @Suppress("DEPRECATION")
        characteristic.value = byteArrayOf(9, 8)
        @Suppress("DEPRECATION")
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic)
        // A notification from the characteristic reaches the client as one didReceiveMessage.
        assertArrayEquals(byteArrayOf(9, 8), received(id))

        assertTrue(rpc.call("/hub/disconnect", """{"id":"$id"}""").has("result"))
        assertEquals(id, rpc.notification("/hub/disconnected").getString("id"))
        // Disconnecting also removes the connection from the manager.
        assertTrue(ConnectionManager.getConnections().isEmpty())
    }

    @Test
    fun failedConnectAndUnknownIdsAnswerErrors() {
        val device = adapter.getRemoteDevice(address)
        rpc.request(903, "/hub/connect", deviceJson("bluetooth-lowenergy", address, ",\"ble\":{\"rssi\":-60}"))
        gattOf(device)
        // The link drops before it was ever connected.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED)
        // The pending connect is answered with an error and leaves nothing registered.
        assertEquals("Connection failed", rpc.next { it.optInt("id") == 903 }.getJSONObject("error").getString("message"))
        assertTrue(ConnectionManager.getConnections().isEmpty())

        val unknown = send("usb|nothing", byteArrayOf(1)).getJSONObject("error")
        // The error names the unknown id after a fixed prefix.
        assertEquals("No connection with id:usb|nothing", unknown.getString("message"))
    }

    @Test
    fun classicScanAndConnection() {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName("Hub")
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(device))

        assertTrue(rpc.call("/hub/startscan", """{"type":"bluetooth-classic"}""").has("result"))
        // A bonded device is reported as soon as the classic scan starts, before any discovery
        // result.
        val bonded = rpc.notification("hub/devicefound").getJSONObject("device")
        assertEquals("bluetooth-classic|$address", bonded.getString("id"))

        val found = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
        shadowOf(found).setName("Other hub")
        // Discovery starts after the call returns, so the test waits for it before it broadcasts a
        // found device.
        Host.idleUntil { adapter.isDiscovering }
        host.activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, found).putExtra(BluetoothDevice.EXTRA_RSSI, (-40).toShort()))
        // Matched by name, to tell this result apart from the bonded device reported earlier.
        val discovered = rpc.next { it.optString("method") == "hub/devicefound" && it.toString().contains("Other hub") }
        // Classic results carry their RSSI under btc, where BLE results use ble.
        assertEquals(-40.0, discovered.getJSONObject("params").getJSONObject("device").getJSONObject("btc").getDouble("rssi"), 0.0)
        rpc.call("/hub/stopscan", """{"type":"bluetooth-classic"}""")
        rpc.notification("/hub/scanningstopped")

        val id = "bluetooth-classic|$address"
        val connected = rpc.call("/hub/connect", deviceJson("bluetooth-classic", address))
        assertTrue(connected.toString(), connected.has("result"))
        // The test reads and writes through the socket that this call returns, and it relies on
        // that being the connection's own socket.
        val socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
        assertTrue(send(id, byteArrayOf(4, 5)).has("result"))
        val sent = ByteArray(2)
        // outputStreamSink yields the bytes the connection wrote to the socket.
        shadowOf(socket).outputStreamSink.read(sent)
        assertArrayEquals(byteArrayOf(4, 5), sent)

        // Bytes fed to the socket's input stream arrive at the client Base64-encoded in
        // didReceiveMessage.
        shadowOf(socket).inputStreamFeeder.write(byteArrayOf(7, 7, 7))
        assertArrayEquals(byteArrayOf(7, 7, 7), received(id))

        rpc.call("/hub/disconnect", """{"id":"$id"}""")
        assertEquals(id, rpc.notification("/hub/disconnected").getString("id"))
    }

    @Test
    fun classicPairingThenTheHubClosing() {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setCreatedBond(true)
        val id = "bluetooth-classic|$address"
        // The device is not bonded yet, so connect starts pairing and stays pending until a bond
        // broadcast arrives.
        rpc.request(904, "/hub/connect", deviceJson("bluetooth-classic", address))
        val bondChanged = Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        val application = shadowOf(host.activity.application)
        // A broadcast sent before the receiver is registered would reach nobody.
        Host.idleUntil { application.hasReceiverForIntent(bondChanged) }
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        // Reports the change from BONDING to BONDED that completes the pending connect.
        host.activity.sendBroadcast(Intent(bondChanged).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING))
        assertTrue(rpc.next { it.optInt("id") == 904 }.has("result"))
        // Paired: later bond broadcasts no longer reach the connection.
        assertFalse(application.hasReceiverForIntent(bondChanged))

        // The hub closes its end before sending anything.
        shadowOf(device.createRfcommSocketToServiceRecord(SPP_UUID)).inputStreamFeeder.close()
        // The end of the input stream counts as the hub going away.
        assertEquals(id, rpc.notification("/hub/disconnected").getString("id"))
        // Clients are told of the disconnect just before the connection leaves the manager
        Host.idleUntil { ConnectionManager.getConnections().isEmpty() }
    }

    @Test
    fun classicHubClosingInsideALongMessage() {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        val id = "bluetooth-classic|$address"
        assertTrue(rpc.call("/hub/connect", deviceJson("bluetooth-classic", address)).has("result"))
        val feeder = shadowOf(device.createRfcommSocketToServiceRecord(SPP_UUID)).inputStreamFeeder
        // A full 1024-byte buffer that doesn't end in 0 announces more, but the stream ends.
        feeder.write(ByteArray(1024) { 1 })
        feeder.close()
        // Closing the stream in the middle of a message still ends in a disconnect.
        assertEquals(id, rpc.notification("/hub/disconnected").getString("id"))
        Host.idleUntil { ConnectionManager.getConnections().isEmpty() }
    }

    private fun usbDevice(): UsbDevice {
        // Interface 0 has the communication class and only an interrupt endpoint. Endpoint
        // addresses with the 0x80 bit set point IN, so 0x82 and 0x81 are IN and 0x01 is OUT.
        val control = UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1).apply {
            setEndpoints(arrayOf(UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)))
        }
        // Interface 1 holds the bulk pair with 64-byte packets, which UsbSerialDevice.open takes
        // as its data interface; interface 0's id becomes the control index.
        val data = UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0).apply {
            setEndpoints(arrayOf(
                UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)
            ))
        }
        val configuration = UsbConfiguration(1, "cdc", 0, 100).apply { setInterfaces(arrayOf(control, data)) }
        // The vendor and product ids set here come back in the found device's serial section.
        return UsbDevice.Builder("/dev/bus/usb/001/002", 0x0694, 0x0010, 2, 0, 0, "Maker", "Hub", "1.0",
            arrayOf(configuration), "serial", false, false, false, false, false).build(IUsbSerialReader.Default())
    }

    @Test
    fun usbScanConnectSendReceive() {
        val usbManager = host.activity.getSystemService(Context.USB_SERVICE) as UsbManager
        val device = usbDevice()
        // The second argument grants the app permission for this device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)

        rpc.call("/hub/startscan", """{"type":"usb"}""")
        val found = rpc.notification("hub/devicefound").getJSONObject("device")
        // USB ids are built from the system's deviceId, not from the serial number.
        val id = "usb|${device.deviceId}"
        assertEquals(id, found.getString("id"))
        assertEquals(0x0694.toDouble(), found.getJSONObject("serial").getDouble("vendorId"), 0.0)
        assertEquals(0x0010.toDouble(), found.getJSONObject("serial").getDouble("productId"), 0.0)
        rpc.call("/hub/stopscan", """{"type":"usb"}""")

        assertTrue(rpc.call("/hub/connect", deviceJson("usb", device.deviceId.toString())).has("result"))
        val serial = ReflectionHelpers.getField<Any>(ConnectionManager.getConnection(id), "serial")
        // Reaches the UsbDeviceConnection through the private serial and connection fields, so
        // that the shadow can stand in for the cable.
        val connection = ReflectionHelpers.getField<UsbDeviceConnection>(serial, "connection")

        assertTrue(send(id, byteArrayOf(1, 2)).has("result"))
        val sent = ByteArray(2)
        // readOutgoingData yields the bytes of the bulk transfer made by write().
        shadowOf(connection).readOutgoingData(sent)
        assertArrayEquals(byteArrayOf(1, 2), sent)

        // One full packet of the 64-byte IN endpoint.
        val packet = ByteArray(64) { it.toByte() }
        shadowOf(connection).writeIncomingData(packet)
        // A packet that fills the endpoint's 64-byte read buffer arrives in one message and in
        // order.
        assertArrayEquals(packet, received(id))

        assertTrue(rpc.call("/hub/connections/validate").has("result"))
        rpc.call("/hub/disconnect", """{"id":"$id"}""")
        rpc.notification("/hub/disconnected")
        // close() clears the open flag, so isOpen reports false after the disconnect.
        assertFalse(ReflectionHelpers.callInstanceMethod<Boolean>(serial, "isOpen"))
    }

    @Test
    fun firmwareUpdateKeepsTheScreenOnForItsDuration() {
        // The flag is expected to go on and then off again, all within idleUntil's 20-second
        // limit.
        assertTrue(rpc.call("/hub/updatingFirmware", """{"expectedDuration":2}""").has("result"))
        val flags = { host.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        Host.idleUntil { flags() != 0 }
        Host.idleUntil { flags() == 0 }
    }
}
