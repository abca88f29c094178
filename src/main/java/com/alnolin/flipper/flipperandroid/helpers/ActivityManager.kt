/*
 * Launches system screens (Bluetooth enable, location settings, document create and pick) and
 * exposes their results as suspend calls. Each launch takes a fresh request code from an atomic
 * counter, stores a callback under that code and starts the activity. MainActivity has to forward
 * its activity results into handleActivityResult, which removes the callback and runs it. The
 * suspend wrappers resume their coroutine from that callback with a boolean or a file handle.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Intent
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.alnolin.flipper.flipperandroid.MainActivity
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * This class allows for triggering different android-based activities.
 * We trigger user based interactions (with other applications) from here.
 */
class ActivityManager(private val mainActivity: MainActivity) {
    /**
     * incrementAndGet runs before use, so the first request code is 2001 and each later launch
     * gets the next integer.
     */
    private val incrementalRequestCode = AtomicInteger(2000)

    /**
     * Pending callbacks by request code; an entry lives from launch until its result comes back.
     */
    private val requestCallbacks = ConcurrentHashMap<Int, (Boolean, Int, Intent?) -> Unit>()

    fun getContentResolver(): ContentResolver {
        return mainActivity.contentResolver
    }

    /**
     * Called from the mainActivity when an activity has provided a result
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Removing before invoking means a callback runs at most once, and results with unknown
        // codes are ignored. Any result code other than RESULT_CANCELED counts as success, not
        // only RESULT_OK.
        requestCallbacks.remove(requestCode)?.let { it(resultCode != RESULT_CANCELED, resultCode, data) }
    }

    private fun runActivityForResult(intent: Intent, callback: (Boolean, Int, Intent?) -> Unit) {
        val requestCode = incrementalRequestCode.incrementAndGet()
        // The callback is registered before the activity starts, so a result can't arrive for a
        // code that has no entry yet.
        requestCallbacks[requestCode] = callback
        ActivityCompat.startActivityForResult(mainActivity, intent, requestCode, null)
    }

    /**
     * Resumes with true unless the Bluetooth prompt returned RESULT_CANCELED.
     */
    suspend fun requestEnableBluetooth() : Boolean = suspendCancellableCoroutine { cont ->
        runActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)) {
            success, _, _ -> cont.resume(success)
        }
    }

    suspend fun requestEnableLocationServices() : Boolean = suspendCancellableCoroutine { cont ->
        runActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) {
            success, _, _ -> cont.resume(success)
        }
    }

    class SaveFileHandle(val path: String?, val fos: FileOutputStream?)

    /**
     * Returns null unless the picker returned RESULT_OK. Otherwise path is the chosen URI as a
     * string, and fos is a stream opened on that URI through the content resolver; the caller owns
     * the stream and closes it.
     */
    suspend fun requestSaveFile(mimeType: String, filename: String )
        : SaveFileHandle? = suspendCancellableCoroutine { cont ->
        runActivityForResult(Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mimeType
            putExtra(Intent.EXTRA_TITLE, filename)
        }) { success, resultCode, data ->
            cont.resume(
                if (resultCode == RESULT_OK) {
                    SaveFileHandle(
                        path = data?.dataString,
                        fos = data?.data?.let { getContentResolver().openOutputStream(it) } as FileOutputStream?
                    )
                } else {
                    null
                }
            )
        }
    }

    class LoadFileHandle(val path: String?, val fis: InputStream?)

    suspend fun requestLoadFile(mainType: String, mimeTypes: List<String>) : LoadFileHandle? = suspendCancellableCoroutine { cont ->
        runActivityForResult(Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mainType
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        }) { success, resultCode, data ->
            cont.resume(
                if (resultCode == RESULT_OK) {
                    LoadFileHandle(
                        path = data?.dataString,
                        fis = data?.data?.let { getContentResolver().openInputStream(it) }
                    )
                } else {
                    null
                }
            )
        }
    }
}
