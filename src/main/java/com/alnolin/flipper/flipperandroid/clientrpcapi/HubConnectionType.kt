/*
 * Lists five connection kinds with their hyphenated wire strings; fromValue parses a string into a
 * constant and value gives the string back.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

@Suppress("unused")
enum class HubConnectionType(val value: String) {
    BluetoothClassic("bluetooth-classic"),
    BluetoothLowenergy("bluetooth-lowenergy"),
    USB("usb"),
    USBHID("usb-hid"),
    Virtual("virtual");

    companion object {
        /**
         * Each branch compares whole strings, so "usb-hid" and "usb" never clash despite the
         * shared prefix; unmatched input throws IllegalArgumentException.
         */
        fun fromValue(value: String): HubConnectionType = when (value) {
            "bluetooth-classic"    -> BluetoothClassic
            "bluetooth-lowenergy"  -> BluetoothLowenergy
            "usb-hid"              -> USBHID
            "usb"                  -> USB
            "virtual"              -> Virtual
            else                   -> throw IllegalArgumentException()
        }
    }
}
