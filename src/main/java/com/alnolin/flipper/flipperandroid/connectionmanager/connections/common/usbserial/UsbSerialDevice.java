/*
 * Runs a CDC serial link over Android's USB host API. open() scans the device's interfaces, takes
 * the first one with both a bulk IN and a bulk OUT endpoint as the data interface, claims it, and
 * sends the line setup to the communication-class interface. write() then pushes each buffer out
 * as one bulk transfer. read() starts a worker that keeps one UsbRequest queued on the IN endpoint
 * and passes each completed packet to the callback. The open flag is the precondition for read and
 * write, and close() clears it before it stops the worker and releases the interface.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.connections.common.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A USB CDC (ACM) serial link: bulk IN and OUT endpoints of the data interface, with the line set
 * through control transfers to the communication interface.
 */
public class UsbSerialDevice {
    /**
     * A class request addressed to an interface, sent host to device; the interface number travels
     * in wIndex.
     */
    private static final int REQUEST_TYPE_CLASS_INTERFACE = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    /**
     * Sets both the DTR and the RTS bit in the wValue of SET_CONTROL_LINE_STATE.
     */
    private static final int CONTROL_LINE_DTR_RTS = 0x03;
    /**
     * Also bounds the two control transfers in open(), not only the bulk writes.
     */
    private static final int WRITE_TIMEOUT_MS = 5000;
    // 115200 baud (little endian), one stop bit, no parity, eight data bits.
    private static final byte[] LINE_CODING = {0x00, (byte) 0xC2, 0x01, 0x00, 0x00, 0x00, 0x08};

    public interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbInterface dataInterface;
    /**
     * Stays 0 when no interface has the communication class; when several do, the last one scanned
     * wins.
     */
    private int controlInterfaceId;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private ReadThread readThread;
    private volatile boolean open = false;

    private UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        return new UsbSerialDevice(device, connection);
    }

    /**
     * Returns false when there is no connection or the device has no interface with a bulk IN and
     * a bulk OUT endpoint.
     */
    public boolean open() {
        if (connection == null) {
            return false;
        }
        // Example: the test device has interface 0 (communication class, one interrupt endpoint)
        // and interface 1 (bulk 0x81 IN, bulk 0x01 OUT). Interface 0 sets controlInterfaceId to 0
        // but has no bulk pair, so interface 1 becomes the data interface.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                controlInterfaceId = usbInterface.getId();
            }
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            // Within one interface, the last bulk endpoint of each direction is the one kept.
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            // Only the first interface with a complete bulk pair is taken; later ones cannot
            // replace it.
            if (dataInterface == null && in != null && out != null) {
                dataInterface = usbInterface;
                inEndpoint = in;
                outEndpoint = out;
            }
        }
        // The forced claim takes the interface even when a kernel driver holds it.
        if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
            return false;
        }
        // The line coding goes out before DTR and RTS are raised, so the settings are in place
        // when the line becomes active.
        connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE, SET_LINE_CODING, 0, controlInterfaceId,
                LINE_CODING, LINE_CODING.length, WRITE_TIMEOUT_MS);
        connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE, SET_CONTROL_LINE_STATE, CONTROL_LINE_DTR_RTS,
                controlInterfaceId, null, 0, WRITE_TIMEOUT_MS);
        open = true;
        return true;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Starts the worker that hands every chunk received on the IN endpoint to the callback.
     */
    public void read(UsbReadCallback callback) {
        // One reader per open device: a second call, or a call before open() succeeded, does
        // nothing.
        if (!open || readThread != null) {
            return;
        }
        UsbRequest request = new UsbRequest();
        request.initialize(connection, inEndpoint);
        readThread = new ReadThread(request, callback);
        readThread.start();
    }

    public void write(byte[] data) throws IOException {
        if (!open) {
            throw new IOException("Serial device is not open");
        }
        // A negative result means that the transfer failed or timed out.
        if (connection.bulkTransfer(outEndpoint, data, data.length, WRITE_TIMEOUT_MS) < 0) {
            throw new IOException("Bulk transfer failed");
        }
    }

    public void close() {
        // Cleared first, so that write() refuses new data while the reader and the interface are
        // torn down.
        open = false;
        if (readThread != null) {
            readThread.stopThread();
            readThread = null;
        }
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Shares the outer connection, whose requestWait returns whichever request on it finished.
     */
    private class ReadThread extends AbstractWorkerThread {
        private final UsbRequest request;
        private final UsbReadCallback callback;
        // One packet per request: a request completes when a packet arrives.
        private final ByteBuffer buffer = ByteBuffer.allocate(inEndpoint.getMaxPacketSize());
        /**
         * True while the request is queued and its completion has not been taken yet.
         */
        private boolean queued = false;

        ReadThread(UsbRequest request, UsbReadCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        void doRun() {
            // The request is queued again only after its last completion was consumed, so waking
            // for another request never queues it twice.
            if (!queued) {
                buffer.clear();
                // If queuing fails the worker ends, because no data could ever arrive.
                queued = request.queue(buffer);
                if (!queued) {
                    stopThread();
                    return;
                }
            }
            UsbRequest done = connection.requestWait();
            if (done == null) {
                // The connection is closed or failed.
                stopThread();
                return;
            }
            // A completion of some other request on the same connection is passed over, and this
            // request stays queued for the next wait.
            if (done == request) {
                queued = false;
                // The completed request leaves the buffer's position at the number of bytes
                // received, so a zero-length packet produces no callback. Example: a full packet
                // on a 64-byte endpoint gives length 64.
                int length = buffer.position();
                if (length > 0) {
                    byte[] data = new byte[length];
                    // flip sets the limit to that count and the position back to 0, so get copies
                    // exactly the received bytes.
                    buffer.flip();
                    buffer.get(data);
                    callback.onReceivedData(data);
                }
            }
        }
    }
}
