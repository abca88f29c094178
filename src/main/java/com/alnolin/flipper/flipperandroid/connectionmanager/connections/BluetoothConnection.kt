/*
 * Opens and runs a Bluetooth RFCOMM link to one device address. open() pairs the device first when
 * it is not bonded, using a bond-state receiver, and then openSocket() starts a ConnectThread
 * under a 10-second watchdog timer. The watchdog restarts stalled attempts and failed attempts
 * retry, until the retry budget is spent. Once the socket connects, a ConnectedThread reads
 * incoming bytes and passes each assembled message to handleIncoming, while send() writes through
 * that same thread's stream. The callback given to open() receives this connection on success and
 * null on failure.
 */
package com.alnolin.flipper.flipperandroid.connectionmanager.connections

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.clientrpcapi.IDeviceFound
import com.alnolin.flipper.flipperandroid.connectionmanager.connections.common.BaseConnection
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidParameterException
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Bluetooth connection between Android and Flipper.
 * Connection created on the RFCOMM protocol.
 */
class BluetoothConnection(context: Context, deviceFound: IDeviceFound, address: String) :
    BaseConnection(context, deviceFound, address) {

    /**
     * Set by open(). It is invoked with this connection when the socket is connected, and with
     * null from connectionFailed().
     */
    private var callback: ((BaseConnection?) -> Unit)? = null

    /**
     * Reset to false at the start of every attempt and set by socketConnected(). The watchdog
     * reads it to tell a stalled connect from one that has finished.
     */
    private var socketConnected = false

    /**
     * Watchdog for the current attempt. It is replaced on every openSocket() call, because a
     * cancelled Timer cannot schedule again.
     */
    private var timer: Timer? = null

    /**
     * Attempts left. With MAX_RETRIES = 2 it starts at 3, so openSocket() makes three attempts and
     * reports failure on the fourth call.
     */
    private var retries = MAX_RETRIES + 1


    /**
     * Broadcast Receiver that detects bond state changes (Pairing status changes)
     */
    private val bondStateChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The heavy work runs in an IO coroutine, so onReceive itself only reads the extras and
        // logs.
        override fun onReceive(context: Context, intent: Intent) {
            // -1 is the fallback when the extra is missing. It matches no bond constant, so no
            // branch below fires for it.
            val previousDeviceBondState = intent.getIntExtra(
                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                -1
            )
            val newDeviceBondState =
                intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
            FlipperLogger.d(
                TAG,
                "onReceive main:${Looper.myLooper()== Looper.getMainLooper()} ${intent.action}"
            )

            GlobalScope.launch(Dispatchers.IO) {
                val bluetoothDevice =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        ?: throw InvalidParameterException("bluetoothDevice can't be null")
                // Bond changes of other devices don't concern this connection
                if (bluetoothDevice.address != address) return@launch
                FlipperLogger.d(TAG, "Bond state changed for ${bluetoothDevice.name}: $previousDeviceBondState -> $newDeviceBondState")
                // Other states such as BOND_BONDING are ignored, so the receiver stays registered
                // while pairing is still in progress.
                when (newDeviceBondState) {
                    BluetoothDevice.BOND_BONDED -> {
                        // Paired: no later bond broadcast may start another socket
                        unregisterBondReceiver(context)
                        openSocket(bluetoothDevice)
                    }
                    // Only a drop from BONDING to NONE counts as a failed pairing. A NONE reached
                    // from any other state is ignored.
                    BluetoothDevice.BOND_NONE -> when (previousDeviceBondState) {
                        BluetoothDevice.BOND_BONDING -> bondFailed(context)
                    }
                }
            }
        }
    }

    /**
     * Called from the receiver and from open() when createBond cannot start. It reports failure
     * through the callback.
     */
    fun bondFailed(context: Context) {
        FlipperLogger.d(TAG, "Bond failed")
        unregisterBondReceiver(context)
        connectionFailed()
    }

    /**
     * Android throws IllegalArgumentException when the receiver is not registered. That exception
     * is only logged here, so a repeated unregister does no harm.
     */
    private fun unregisterBondReceiver(context: Context) {
        try {
            context.unregisterReceiver(bondStateChangedReceiver)
        } catch (e: IllegalArgumentException) {
            FlipperLogger.w(TAG, e)
        }
    }

    private fun connectionFailed() {
        FlipperLogger.w(TAG, "Connection failed")
        callback?.invoke(null)
    }

    /**
     * Returns true if connection to a target is open.
     */
    override fun isOpen(): Boolean {
        // Both checks are needed: the thread may still be alive after its socket has been closed.
        return connectedThread?.isAlive == true && connectedThread?.isConnected() == true
    }


    @SuppressLint("MissingPermission")
    fun openSocket(device: BluetoothDevice) {
        // Counts every call, whether it comes from the first open, the watchdog or a retry after
        // an IOException.
        if (retries <= 0) {
            FlipperLogger.d(TAG, "Reached maximum number of retries!")
            connectionFailed()
            return
        }
        retries--
        connectThread = ConnectThread(device)
        // Cleared so that the watchdog judges only this new attempt.
        socketConnected = false

        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                FlipperLogger.d(
                    TAG,
                    "Connection not established after 10 seconds " + socketConnected + " " + connectThread?.isAlive
                )
                // Runs on the Timer's own thread, 10 seconds after scheduling, unless a connect
                // that finishes or fails has cancelled the timer first.
                checkConnectThread(device)
            }
        }, 10000L)
        // Started once the watchdog is scheduled: a connect that returns at once cancels this
        // timer, and scheduling on a cancelled timer would throw.
        connectThread?.start()
    }

    @SuppressLint("MissingPermission")
    private fun checkConnectThread(device: BluetoothDevice) {
        // Only a thread that is still blocked in connect() without having reported is restarted. A
        // finished thread is left alone.
        val isConnectThreadAlive = connectThread?.isAlive ?: false
        if (!socketConnected && isConnectThreadAlive) {
            // cancel() sets the thread's cancelled flag and closes its socket. The blocked
            // connect() then throws, and the old thread returns instead of retrying a second time.
            connectThread?.cancel()
            connectThread?.interrupt()
            openSocket(device)
        }
    }

    @SuppressLint("MissingPermission")
    override fun open(context: Context, options: Any, callback: ((BaseConnection?) -> Unit)) {
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth address.
        val device = adapter.getRemoteDevice(address)
        FlipperLogger.d(TAG, "Connecting to device ${device.name}(${device.address}) with bondState ${device.bondState}")
        this.callback = callback

        FlipperLogger.d(TAG, "Opening connection to device with bond state: ${device.bondState}")
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            FlipperLogger.d(TAG, "Opening socket to bonded device")
            openSocket(device)
        } else {
            // The receiver is registered before createBond, so the bond broadcasts caused by
            // pairing cannot arrive before anything is listening.
            context.registerReceiver(
                bondStateChangedReceiver,
                IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            )
            // createBond returns false when pairing cannot start. In that case no bond broadcast
            // will follow, so the receiver is dropped and failure is reported at once.
            if(!device.createBond()) {
                FlipperLogger.e(TAG, "Can't start create bond")
                bondFailed(context)
            }
        }

    }

    /**
     * Closes connection.
     */
    override fun close() {
        FlipperLogger.d(TAG, "Closing BTC connection.")
        // Closing the socket unblocks the reader's read(). The reference is cleared, so isOpen()
        // and send() treat the connection as closed afterwards.
        connectedThread?.cancel()
        connectedThread?.interrupt()
        connectedThread = null

        handleOnDisconnected()
    }

    /**
     * Sends message.
     */
    override fun send(message: ByteArray, callback: ((Int) -> Unit)) {
        try {
            // When no connection is open, the !! throws. That exception is caught below and
            // reported as 0 bytes sent.
            callback.invoke(connectedThread!!.write(message))
        } catch (e: Exception) {
            FlipperLogger.e(TAG, "Error occurred when sending data", e)
            callback.invoke(0)
        }
    }

    private fun socketConnected(socket: BluetoothSocket?) {
        // Set before the checks, so the watchdog does not restart an attempt that has already
        // ended, even when it ended in failure.
        socketConnected = true
        FlipperLogger.d(TAG, "socketConnected connected" + socket?.isConnected)
        if (socket == null) {
            FlipperLogger.e(TAG, "Socket is null")
            connectionFailed()
            return
        }
        if(!socket.isConnected) {
            FlipperLogger.e(TAG, "Socket is not connected")
            connectionFailed()
            return
        }
        // The reader thread is started before the callback runs, so incoming data is already being
        // read when the caller receives the connection.
        connectedThread = ConnectedThread(socket, this)
        connectedThread!!.start()
        callback?.invoke(this)
    }

    /**
     * Worker thread that tries to connect to socket.
     */
    internal inner class ConnectThread(val device: BluetoothDevice) : Thread() {

        /**
         * The socket is created on first access. That happens in run(), or in cancel() if the
         * watchdog fires first.
         */
        private val mmSocket: BluetoothSocket? by lazy(LazyThreadSafetyMode.NONE) {
            @SuppressLint("MissingPermission")
            device.createRfcommSocketToServiceRecord(SPP_UUID)
        }

        override fun run() {
            try {
                try {
                    mmSocket?.connect()
                    // The watchdog is stopped before reporting, so it cannot restart an attempt
                    // that has completed.
                    timer?.cancel()
                    socketConnected(mmSocket)
                } catch (e: IOException) {
                    FlipperLogger.e(TAG, "Could not connect the client socket")
                    // A socket that the watchdog closed is retried by checkConnectThread, which
                    // has already scheduled the next watchdog.
                    if (cancelled) return
                    timer?.cancel()
                    try {
                        mmSocket?.close()
                    } catch (e: IOException) {
                        FlipperLogger.e(TAG, "Could not close socket after failed connection attempt")
                    }
                    // Retries immediately and uses up one of the remaining attempts.
                    openSocket(device)
                }
            } catch (e: InterruptedException) {
                FlipperLogger.e(TAG, "Stopping ConnectThread (Interrupted)")
            }
        }

        /**
         * Written by the timer thread through cancel() and read by this thread, which is why the
         * flag is volatile.
         */
        @Volatile
        private var cancelled = false

        /**
         * Closing the socket makes a blocked connect() throw IOException. run() then sees
         * cancelled and returns.
         */
        fun cancel() {
            cancelled = true
            try {
                mmSocket?.close()
            } catch (e: IOException) {
                FlipperLogger.e(TAG, "Could not close the client socket")
            }
        }
    }

    /**
     * Worker thread that handles read-write from socket.
     */
    private inner class ConnectedThread(
        private val mmSocket: BluetoothSocket,
        private val connection: BluetoothConnection
    ) : Thread() {

        private val mmInStream: InputStream = mmSocket.inputStream
        private val mmOutStream: OutputStream = mmSocket.outputStream
        /**
         * A single read takes at most 1024 bytes. Longer messages are joined by the loop in run().
         */
        private val mmBuffer: ByteArray = ByteArray(1024)

        override fun run() {
            while (true) {
                var numBytes: Int
                var current: Int
                // A fresh buffer for each message, so bytes never carry over from one message to
                // the next.
                val baos = ByteArrayOutputStream()
                try {
                    // read returns -1 at end of stream, once the remote side has closed.
                    numBytes = mmInStream.read(mmBuffer)
                    if (numBytes == -1) throw IOException("End of stream")
                    baos.write(mmBuffer, 0, numBytes)
                    // A full buffer whose last byte is not 0 means the message continues
                    while (numBytes == mmBuffer.size &&
                        mmBuffer[mmBuffer.size - 1].compareTo(0) != 0
                    ) {
                        // Example: reads of 1024 bytes with a non-zero last byte, then 1024 again,
                        // then 300, give one message of 2348 bytes. A read of exactly 1024 bytes
                        // that ends in 0 stops the loop at once.
                        current = mmInStream.read(mmBuffer)
                        if (current == -1) throw IOException("End of stream")
                        numBytes = current
                        baos.write(mmBuffer, 0, current)
                    }
                } catch (e: IOException) {
                    // This is the outer close(), so a read error or the end of stream tears down
                    // the whole connection and reports the disconnect.
                    close()
                    break
                }

                baos.flush()
                // Runs on this reader thread, so handleIncoming is called on a background thread,
                // one message at a time.
                connection.handleIncoming(baos.toByteArray())
            }
        }

        /* Writes the bytes to the socket; returns the number written, or 0 on failure */
        fun write(bytes: ByteArray): Int {
            try {
                // The write blocks this caller's thread, not the reader thread.
                mmOutStream.write(bytes)
                return bytes.size
            } catch (e: IOException) {
                FlipperLogger.e(TAG, "Could not close the connect socket")
            }
            return 0
        }

        /* Closes the socket */
        fun cancel() {
            try {
                // Closing the socket makes the pending read in run() throw. That exception is what
                // ends the read loop.
                mmSocket.close()
            } catch (e: IOException) {
                FlipperLogger.e(TAG, "Could not close the connect socket")
            }
        }

        fun isConnected(): Boolean {
            return mmSocket.isConnected
        }

    }

    /**
     * Used by open() to resolve the address into a BluetoothDevice.
     */
    val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private var connectThread: ConnectThread? = null
    /**
     * Non-null only between a successful connect and close(). isOpen() and send() depend on it.
     */
    private var connectedThread: ConnectedThread? = null
}

/**
 * The number of retries after the first attempt, which gives three attempts in total.
 */
private const val MAX_RETRIES: Int = 2

private const val TAG = "BluetoothConnection"
/**
 * The service UUID handed to createRfcommSocketToServiceRecord, which uses it to find the remote
 * RFCOMM channel.
 */
val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
