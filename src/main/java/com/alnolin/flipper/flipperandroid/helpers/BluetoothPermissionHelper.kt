/*
 * Prepares Bluetooth use in order: it gets the default adapter, asks to switch the radio on if it
 * is off, and then, if the caller wants it, makes sure location permission is granted. It stops at
 * the first step that fails and returns that step as a Status. Prompts go through the activity's
 * managers and are awaited as suspend calls.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.bluetooth.BluetoothAdapter
import com.alnolin.flipper.flipperandroid.MainActivity

class BluetoothPermissionHelper (val mainActivity: MainActivity) {
    enum class Status {
        Ok,
        NoAdapter,
        RadioOff,
        LocationPermissionNotGranted
    }

    private suspend fun ensureRadioOn(adapter: BluetoothAdapter): Boolean  {
        if (!adapter.isEnabled) {
            return mainActivity.activityManager.requestEnableBluetooth()
        }
        return true
    }

    private suspend fun ensureLocationPermission(): Boolean {
        return mainActivity.permissionManager.ensureLocationPermission()
    }

    /**
     * For example, with requireLocationPermission false, an adapter that is already on returns Ok
     * without any permission check.
     */
    suspend fun requestBluetoothPermissions(requireLocationPermission: Boolean = true): Status {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return Status.NoAdapter
        if (!ensureRadioOn(adapter)) {
            return Status.RadioOff
        }

        if (!requireLocationPermission) {
            return Status.Ok
        }

        if (!ensureLocationPermission()) {
            return Status.LocationPermissionNotGranted
        }

        return Status.Ok
    }
}
