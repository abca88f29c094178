/*
 * Describes the running device for the client API: a size class taken from the smallest screen
 * width, and a platform taken from Android system features.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.content.Context
import com.alnolin.flipper.flipperandroid.clientrpcapi.DeviceType
import com.alnolin.flipper.flipperandroid.clientrpcapi.PlatformType

object DeviceHelper {
    /**
     * A screen whose smallest side is at least 600dp counts as a tablet.
     */
    fun getDeviceType(context: Context): DeviceType {
        // Example: a 411dp phone gives Phone and an 800dp screen gives Tablet; exactly 600dp
        // already counts as Tablet.
        return if (context.resources.configuration.smallestScreenWidthDp >= 600) DeviceType.Tablet else DeviceType.Phone
    }

    /**
     * ChromeOS runs Android apps through ARC, which announces itself as a system feature.
     */
    fun getPlatformType(context: Context): PlatformType {
        val packageManager = context.packageManager
        // Either ARC feature is enough.
        return if (packageManager.hasSystemFeature("org.chromium.arc") ||
            packageManager.hasSystemFeature("org.chromium.arc.device_management")
        ) PlatformType.Chrome else PlatformType.Android
    }
}
