package com.alnolin.flipper.flipperandroid.connectionmanager.connections.common

/**
 * Private to this file, so it does not clash with other TAG constants.
 */
private const val TAG = "BaseConnection"
