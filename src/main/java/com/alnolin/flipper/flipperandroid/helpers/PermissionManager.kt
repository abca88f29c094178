/*
 * Turns Android's callback-based runtime permission requests into suspend calls that return
 * whether every requested permission is granted. If a check finds any permission missing, it takes
 * a fresh request code, stores a callback under that code and asks the system through the
 * activity. The activity must forward its results to handlePermissionsResult, which removes the
 * callback for that code and resumes the waiting coroutine.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alnolin.flipper.flipperandroid.MainActivity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class PermissionManager(private val mainActivity: MainActivity) {
    /**
     * The first code handed out is 1001. The atomic increment keeps codes distinct when requests
     * overlap.
     */
    private val incrementalRequestCode: AtomicInteger = AtomicInteger(1000)

    /**
     * Pending callbacks are kept by request code, and each one is removed as it runs, so it fires
     * at most once.
     */
    private val requestCallbacks: ConcurrentHashMap<Int, (Boolean) -> Unit> = ConcurrentHashMap()

    fun handlePermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty grantResults, as when a request is interrupted, counts as denied. Otherwise
        // every entry must equal PERMISSION_GRANTED.
        val granted = if (grantResults.isNotEmpty()) grantResults.all { it == PackageManager.PERMISSION_GRANTED } else false
        // A result whose code has no stored callback, for example one that was already handled, is
        // ignored.
        requestCallbacks.remove(requestCode)?.let { callback ->
            callback(granted)
        }
    }

    private fun requestPermissions(
        permissions: Array<String>,
        callback: (Boolean) -> Unit
    ) {
        val requestCode = incrementalRequestCode.incrementAndGet()

        // The callback is registered before the system request is sent, so the result always finds
        // it.
        requestCallbacks[requestCode] = callback
        ActivityCompat.requestPermissions(
            mainActivity,
            permissions,
            requestCode
        )
    }

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(mainActivity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Resumes at once with true when every permission is already held. Otherwise the coroutine
     * stays suspended until the stored callback is invoked.
     */
    private suspend fun checkOrRequestPermissions(permissions: Array<String>): Boolean = suspendCancellableCoroutine { continuation ->
        if (permissions.all { hasPermission(it) }) {
            // All permissions granted
            continuation.resume(true)
            return@suspendCancellableCoroutine
        }

        // Request the permissions
        requestPermissions(
            permissions,
        ) { granted ->
            continuation.resume(granted)
        }
    }

    suspend fun ensureLocationPermission(): Boolean {
        return checkOrRequestPermissions(
            arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
            )
        )
    }

    /**
     * Returns true only if both audio permissions are granted.
     */
    suspend fun ensureAudioPermission(): Boolean {
        return checkOrRequestPermissions(
            arrayOf(
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
            )
        )
    }

    suspend fun ensureExternalStoragePermission(): Boolean {
        return checkOrRequestPermissions(
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
            )
        )
    }
}
