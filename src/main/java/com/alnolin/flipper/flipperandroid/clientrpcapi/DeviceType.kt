/*
 * Maps the strings desktop, phone and tablet to constants and back through value and fromValue.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

enum class DeviceType(val value: String) {
    Desktop("desktop"),
    Phone("phone"),
    Tablet("tablet");

    companion object {
        /**
         * An unknown string throws IllegalArgumentException instead of returning null.
         */
        fun fromValue(value: String): DeviceType = when (value) {
            "desktop" -> Desktop
            "phone"   -> Phone
            "tablet"  -> Tablet
            else      -> throw IllegalArgumentException()
        }
    }
}
