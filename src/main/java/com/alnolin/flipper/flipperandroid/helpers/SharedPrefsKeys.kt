/*
 * Lists the key strings stored in the flipperMain preferences, one per entry's value.
 */
package com.alnolin.flipper.flipperandroid.helpers

enum class SharedPrefsKeys(val value: String) {
    CHINESE_PRIVACY_POLICY_KEY("chinese_privacy_policy"),
    USER_SETTINGS("UserSettings"),
    LANG_CONFIG("LangConfig"),
    SENTRY_ENABLED("SentryEnabled"),
    CONTENT_VERSIONS("ContentVersions")
}
