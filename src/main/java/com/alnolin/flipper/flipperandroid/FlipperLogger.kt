/*
 * Wraps android.util.Log with per-level helpers that add the calling thread's name to each
 * message. Debug, info and warning output depends on a constant flag that is false, so only the
 * error overloads write anything.
 */
package com.alnolin.flipper.flipperandroid

import android.util.Log

object FlipperLogger {
    /**
     * Set this to true to turn on d, i and w output. The e overloads ignore it.
     */
    private val shouldLog = false

    fun d(TAG: String, message: String) {
        if (shouldLog) {
            val formattedMessage = "$message thread_name:${Thread.currentThread().name}"
            Log.d(TAG, formattedMessage)
        }
    }

    fun i(TAG: String, message: String) {
        if (shouldLog) {
            val formattedMessage = "$message thread_name:${Thread.currentThread().name}"
            Log.i(TAG, formattedMessage)
        }
    }

    fun w(TAG: String, message: String) {
        if (shouldLog) {
            val formattedMessage = "$message thread_name:${Thread.currentThread().name}"
            Log.w(TAG, formattedMessage)
        }
    }
    /**
     * Logs only the exception, with no thread name added.
     */
    fun w(TAG: String, e: Exception) {
        if (shouldLog) {
            Log.w(TAG, e)
        }
    }

    fun e(TAG: String, message: String) {
        val formattedMessage = "$message thread_name:${Thread.currentThread().name}"
        Log.e(TAG, formattedMessage)
    }

    fun e(TAG: String, message: String, e: Exception) {
        val formattedMessage = "$message thread_name:${Thread.currentThread().name}"
        Log.e(TAG, formattedMessage, e)
    }
}
