package com.alnolin.flipper.flipperandroid

/**
 * File-private, so the same name in HostApp.kt does not clash.
 */
private const val TAG = "MainActivity"
