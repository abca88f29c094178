/*
 * Wraps Sentry error reporting. initialize starts Sentry only when the build has a non-empty DSN
 * and reporting is enabled, and it adds build and platform tags to events. The capture overloads
 * send a tagged message, a bare exception, or an exception with a message at ERROR level.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.content.Context
import com.alnolin.flipper.flipperandroid.BuildConfig
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.clientrpcapi.PlatformType
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.Message

object SentryHelper {
    const val TAG = "SentryHelper"

    fun initialize(context: Context) {
        // No Sentry DSN is configured in this build
        val dsn = BuildConfig.SENTRY_DSN
        if (dsn.isNotEmpty() && isEnabled(context)) {
            SentryAndroid.init(context) { options ->
                options.dsn = dsn
                options.environment = BuildConfig.BUILD_TYPE
                options.tags["appId"] = BuildConfig.APP_ID
                options.tags["versionName"] = BuildConfig.VERSION_NAME
                options.tags["versionCode"] = BuildConfig.VERSION_CODE.toString()
                options.tags["buildType"] = BuildConfig.BUILD_TYPE
                // The tag value is the string true or false.
                options.tags["chromeOS"] =
                    (DeviceHelper.getPlatformType(context) == PlatformType.Chrome).toString()
            }
            FlipperLogger.d(TAG, "Sentry enabled")
        } else {
            FlipperLogger.d(TAG, "Sentry disabled")
        }
    }

    fun setUserAgent(userAgent: String) {
        Sentry.setTag("userAgent", userAgent)
    }

    /**
     * This TAG parameter shadows the object's TAG constant, so the caller's tag is both logged and
     * prefixed to the message.
     */
    fun capture(TAG: String, message: String) {
        FlipperLogger.e("Capturing: $TAG", message)
        Sentry.captureMessage("$TAG: $message")
    }

    fun capture(throwable: Throwable) {
        Sentry.captureException(throwable)
    }

    fun capture(throwable: Throwable, msg: String?) {
        val message = Message()
        // A null msg is replaced with placeholder text, so the event always carries a message.
        message.message = msg ?: "msg is empty"

        val event = SentryEvent()
        event.throwable = throwable
        event.message = message
        event.level = SentryLevel.ERROR

        Sentry.captureEvent(event)
    }

    fun isEnabled(context: Context): Boolean {
        // A stored preference decides when it is non-null. When it is null, reporting defaults to
        // on exactly when the build's DSN is non-empty.
        return SharedPreferencesHelper.getSentryEnabled(context) ?: BuildConfig.SENTRY_DSN.isNotEmpty()
    }
}
