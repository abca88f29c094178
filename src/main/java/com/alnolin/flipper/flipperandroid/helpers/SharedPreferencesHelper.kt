/*
 * Wraps one private SharedPreferences file, flipperMain, that stores app flags, per-project names
 * and dates, user settings and a content-versions string. Every call opens the file through
 * getPrefs, and per-project entries use keys built from the project id. Setters given null remove
 * the key, so the matching getter falls back to its default. User settings are kept as a single
 * JSON string written by Serializers.gson and rebuilt entry by entry on read.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.content.Context
import android.content.SharedPreferences
import com.alnolin.flipper.flipperandroid.clientrpcapi.IUserSetting
import com.alnolin.flipper.flipperandroid.clientrpcapi.IUserSettings

object SharedPreferencesHelper {
    private const val TAG = "SharedPreferencesHelper"

    private fun getPrefs(context: Context): SharedPreferences = context.getSharedPreferences("flipperMain", Context.MODE_PRIVATE)

    fun hasAcceptedPrivacyDialog(context: Context): Boolean {
        // Defaults to false, so the dialog counts as not accepted until
        // setHasAcceptedPrivacyDialog has run.
        return getPrefs(context).getBoolean(SharedPrefsKeys.CHINESE_PRIVACY_POLICY_KEY.value, false)
    }

    fun setHasAcceptedPrivacyDialog(context: Context) {
        getPrefs(context).edit().putBoolean(SharedPrefsKeys.CHINESE_PRIVACY_POLICY_KEY.value, true).apply()
    }

    fun getProjectName(context: Context, projectId: String): String {
        // A missing name falls back to the literal "Project", so callers cannot tell an unnamed
        // project from one named Project.
        return getPrefs(context).getString(projectName(projectId), null) ?: "Project"
    }

    fun getProjectCreationDate(context: Context, projectId: String): Long {
        // Returns 0L when no date has been stored for this id.
        return getPrefs(context).getLong(projectDate(projectId), 0L)
    }

    fun setProjectName(context: Context, projectId: String, name: String?) {
        if (name == null) {
            getPrefs(context).edit().remove(projectName(projectId)).apply()
        } else {
            getPrefs(context).edit().putString(projectName(projectId), name).apply()
        }
    }

    fun setProjectCreationDate(context: Context, projectId: String, date: Long?) {
        if (date == null) {
            getPrefs(context).edit().remove(projectDate(projectId)).apply()
        } else {
            getPrefs(context).edit().putLong(projectDate(projectId), date).apply()
        }
    }

    /**
     * For projectId "abc" the name key is project_abc and the date key is projectdate_abc, so the
     * two values never share a key.
     */
    private fun projectName(projectId: String): String {
        return "project_$projectId"
    }

    private fun projectDate(projectId: String): String {
        return "projectdate_$projectId"
    }

    /**
     * Gson reads the stored JSON into a raw Map of generic values. Each value is written back to
     * JSON text so IUserSetting.fromJson can parse it on its own. When nothing is stored, the
     * result wraps an empty map.
     */
    fun getUserSettings(context: Context): IUserSettings {
        val str = getPrefs(context).getString(SharedPrefsKeys.USER_SETTINGS.value, null)
        val map = mutableMapOf<String, IUserSetting>()
        if (str != null) {
            val json = Serializers.gson.fromJson(str, Map::class.java)
            for (entry in json.entries) {
                val value = Serializers.gson.toJson(entry.value)
                map[entry.key as String] = IUserSetting.fromJson(value)
            }
        }
        return IUserSettings(map)
    }

    fun setUserSettings(context: Context, userSettings: IUserSettings) {
        // commit blocks until the write finishes, unlike the apply calls in the other setters.
        getPrefs(context).edit().putString(SharedPrefsKeys.USER_SETTINGS.value, Serializers.gson.toJson(userSettings)).commit()
    }

    /**
     * Returns null when the key was never written, giving callers a third state besides true and
     * false. The false default is never reached because contains is checked first.
     */
    fun getSentryEnabled(context: Context): Boolean? {
        return if (getPrefs(context).contains(SharedPrefsKeys.SENTRY_ENABLED.value)) {
            getPrefs(context).getBoolean(SharedPrefsKeys.SENTRY_ENABLED.value, false)
        } else {
            null
        }
    }

    fun setSentryEnabled(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(SharedPrefsKeys.SENTRY_ENABLED.value, enabled).apply()
    }

    fun getStoredContentVersions(context: Context): String? {
        return getPrefs(context).getString(SharedPrefsKeys.CONTENT_VERSIONS.value, null)
    }

    fun setStoredContentVersions(context: Context, versions: String) {
        getPrefs(context).edit().putString(SharedPrefsKeys.CONTENT_VERSIONS.value, versions).apply()
    }
}
