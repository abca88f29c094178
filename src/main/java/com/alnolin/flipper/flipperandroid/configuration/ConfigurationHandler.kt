/*
 * Builds a snapshot of the host device and app settings and pushes it to web socket clients as a
 * configuration-changed notification. emitCurrent gathers device facts from Build, the package
 * manager and DeviceHelper, and picks a UI language through a chain of private helpers. That chain
 * goes getCurrentLanguage, then getAppLocale, then tag permutation, matching and remapping against
 * BuildConfig.AVAILABLE_LANGUAGES.
 */
package com.alnolin.flipper.flipperandroid.configuration

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.alnolin.flipper.flipperandroid.App
import com.alnolin.flipper.flipperandroid.BuildConfig
import com.alnolin.flipper.flipperandroid.clientrpcapi.IHostConfiguration
import com.alnolin.flipper.flipperandroid.clientrpcapi.PlatformType
import com.alnolin.flipper.flipperandroid.helpers.DeviceHelper
import com.alnolin.flipper.flipperandroid.helpers.Serializers
import com.alnolin.flipper.flipperandroid.helpers.SharedPreferencesHelper
import com.alnolin.flipper.flipperandroid.server.RPCNotification
import com.alnolin.flipper.flipperandroid.services.SettingsService
import java.util.Locale

object ConfigurationHandler {

    /**
     * Sends a payload shaped as {"configuration": {"host": ..., "userSettings": ...}}, which is
     * recomputed on every call.
     */
    fun emitCurrent(context: Context) {
        val host =
            IHostConfiguration(
                currentLanguage = getCurrentLanguage(context),
                deviceModelDescription = getDeviceModelDescription(),
                deviceType = DeviceHelper.getDeviceType(context),
                hasUSB = hasUSB(context),
                hostBuild = BuildConfig.VERSION_CODE.toString(),
                hostVersion = BuildConfig.VERSION_NAME,
                operatingSystemDescription = getOperatingSystemDescription(context),
                platform = DeviceHelper.getPlatformType(context),
                region = Locale.getDefault().country,
                supportsReleaseChannels = false
            )

        val configuration = JsonObject()
        // The host's own JSON string is parsed back into a tree so it can be nested beside the
        // Gson-produced user settings.
        configuration.add("host", JsonParser.parseString(host.toJson()).asJsonObject)
        configuration.add(
            "userSettings",
            Serializers.gson.toJsonTree(SharedPreferencesHelper.getUserSettings(context))
        )

        val configurationChanged = JsonObject()
        configurationChanged.add("configuration", configuration)

        val notification = RPCNotification.ConfigurationChanged(configurationChanged)
        App.wsServer.notify(notification)
    }

    /**
     * Prefixes the manufacturer unless the model already starts with it, ignoring case. For
     * example "Google" with "Pixel 7" gives "Google Pixel 7", while "samsung" with "Samsung SM-X"
     * gives just "Samsung SM-X".
     */
    private fun getDeviceModelDescription(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (!model.lowercase(Locale.getDefault())
                .startsWith(Build.MANUFACTURER.lowercase(Locale.getDefault()))
        ) "$manufacturer $model" else model
    }

    /**
     * For example, release "13" gives "Android 13", or "Android 13 (ChromeOS)" when the platform
     * type is Chrome.
     */
    private fun getOperatingSystemDescription(context: Context): String {
        val extra =
            if (DeviceHelper.getPlatformType(context) == PlatformType.Chrome) " (ChromeOS)" else ""
        return "Android ${Build.VERSION.RELEASE}$extra"
    }

    private fun hasUSB(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)
    }

    /**
     * A stored user language wins outright. Otherwise the device locale is matched, and the
     * default language is used if the result is not an exact, case-sensitive entry of
     * AVAILABLE_LANGUAGES.
     */
    private fun getCurrentLanguage(context: Context): String {
        SettingsService.getUserSettingLanguage(context)?.let { return it }

        val tagRemap = mapOf("zh-CN" to "zh-Hans", "zh-TW" to "zh-Hant", "zh-HK" to "zh-Hant")
        val currentTag = getAppLocale(context, tagRemap)
        if (BuildConfig.AVAILABLE_LANGUAGES.contains(currentTag)) {
            return currentTag
        }
        return BuildConfig.DEFAULT_LANGUAGE
    }

    /**
     * Comparison ignores case, and the result keeps the spelling used in AVAILABLE_LANGUAGES. When
     * several tags match, the order of AVAILABLE_LANGUAGES decides, not the order of the tags.
     */
    private fun matchWithAvailableTags(tags: List<String>): String? {
        val lowercaseTags = tags.map { it.lowercase(Locale.getDefault()) }
        return BuildConfig.AVAILABLE_LANGUAGES.find { availableTag ->
            availableTag.lowercase(Locale.getDefault()) in lowercaseTags
        }
    }

    /**
     * For example "zh-Hant-TW" gives ["zh-Hant-TW", "zh-Hant", "zh-TW"]. Tags with any other
     * number of parts give null.
     */
    private fun permuteThreePartTag(tag: String): List<String>? {
        val components = tag.split('-')
        return if (components.size == 3) {
            listOf(
                tag,
                "${components[0]}-${components[1]}",
                "${components[0]}-${components[2]}"
            )
        } else {
            null
        }
    }

    /**
     * Keys match exactly, so "zh-CN" becomes "zh-Hans" and unmapped tags pass through unchanged.
     */
    private fun remapTags(remapTable: Map<String, String>, localeTags: List<String>): List<String> {
        return localeTags.map { remapTable.getOrDefault(it, it) }
    }

    private fun getAppLocale(context: Context, localeTagRemap: Map<String, String>): String {
        val primaryLocale =
            context.resources.configuration.locales.get(0).toLanguageTag() // not same as `context.resources.configuration.locale`
        val appLocale = permuteThreePartTag(primaryLocale) ?: listOf(primaryLocale)
        val match = matchWithAvailableTags(appLocale)
        if (match == null) {
            // Remapped tags are tried only after a direct match fails. For example, a primary
            // locale "zh-CN" matches nothing directly, then is remapped to "zh-Hans" and tried
            // again.
            return matchWithAvailableTags(remapTags(localeTagRemap, appLocale)) ?: BuildConfig.DEFAULT_LANGUAGE
        }
        return match
    }
}
