package com.alnolin.flipper.flipperandroid.content

import android.content.Context
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.clientrpcapi.IAppVersion
import com.alnolin.flipper.flipperandroid.helpers.Serializers
import com.alnolin.flipper.flipperandroid.helpers.SharedPreferencesHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ContentHandler {
  private const val TAG = "ContentHandler"
  const val manifestFileName = "manifest.json"

  private const val TMP_FOLDER_NAME: String = "tmp"
  private const val ACTIVITIES_SUB_FOLDER_NAME: String = "activities"

  fun downloadResource(
    context: Context,
    id: String,
    url: String,
    localPath: String,
    cb: (error: String?) -> Unit
  ) {
    // Downloads go under tmp/<id> so confirmTmpLocation can promote them and
    // cancelDownloadResource can target them by the same id.
    val destinationPath = getExtraContentPath(context, listOf(TMP_FOLDER_NAME, id, localPath))
    FlipperLogger.d(TAG, "Downloading resource ${id} to $destinationPath")
    RemoteFetcher.downloadToPath(
      id,
      url,
      destinationPath,
      cb
    )
  }

  /**
   * Copies all the contents from the temporary location to the main directory, skipping
   * files that fail to copy, and then cleans the tmp dir.
   */
  fun confirmTmpLocation(
    context: Context,
    id: String
  ): Boolean {
    val tmpPath: File = getExtraContentPath(context, listOf(TMP_FOLDER_NAME, id))
    val extraContentPath = getExtraContentPath(context)
    // Files in tmp/<id> land at the same relative path under extra_content, overwriting existing
    // ones.
    tmpPath.copyRecursively(extraContentPath, true) { f, e ->
      FlipperLogger.w(TAG, "Copy file failed: $f caused $e")
      OnErrorAction.SKIP
    }

    // The result reflects only the tmp cleanup, not whether every copy succeeded.
    return cleanTmpLocation(context, id)
  }

  /** Removes the entire directory at the tmp folder for the resource with the given id
   * If one of its sub folders has a file that's copied to confirmed location, this will
   * not delete that file.
   */
  fun cleanTmpLocation(
    context: Context,
    id: String
  ): Boolean {
    val tmpPath: File = getExtraContentPath(context, listOf(TMP_FOLDER_NAME, id))
    return tmpPath.deleteRecursively()
  }

  /**
   * Cancels the downloads requests towards the remote url for the given id.
   */
  fun cancelDownloadResource(id: String) {
    RemoteFetcher.cancelRequests(id = id)
  }

  fun delete(context: Context, resourcePath: String): Boolean {
    return getExtraContentPath(context, resourcePath).deleteRecursively()
  }

  fun deleteAllExtra(context: Context): Boolean {
    // An empty path resolves to extra_content itself, so this also removes every tmp folder.
    return delete(context, "")
  }

  fun writeResource(context: Context, localPath: String, resource: String) {
    val resourcePath = getExtraContentPath(context, localPath)
    // writeText does not create missing parent directories.
    resourcePath.parentFile?.mkdirs()
    resourcePath.writeText(resource)
  }

  fun writeTmpResource(context: Context, id: String, localPath: String, fin: FileInputStream) {
    val resourcePath = getExtraContentPath(context, listOf(TMP_FOLDER_NAME, id, localPath))
    resourcePath.parentFile?.mkdirs()
    // Only the output stream is closed here; fin stays open for the caller.
    FileOutputStream(resourcePath).use { fos -> fin.copyTo(fos) }
  }

  fun writeTmpResource(context: Context, id: String, localPath: String, resource: String) {
    val resourcePath = getExtraContentPath(context, listOf(TMP_FOLDER_NAME, id, localPath))
    resourcePath.parentFile?.mkdirs()
    resourcePath.writeText(resource)
  }

  fun getExtraContentPath(context: Context): File = getExtraContentPath(context, listOf())
  fun getExtraContentPath(context: Context, path: String): File =
    getExtraContentPath(context, listOf(path))

  fun getExtraContentPath(context: Context, path: List<String>): File {
    val baseDir = File("${context.filesDir.path}/extra_content").normalize()
    val target = File("${context.filesDir.path}/extra_content/${path.joinToString(separator = "/")}")
    // File.startsWith compares whole path components, so a sibling like "extra_content2" does not
    // match, and ".." segments that climb out of the base are rejected after normalize(). An empty
    // list yields the base directory itself.
    if (!target.normalize().startsWith(baseDir)) {
      throw IllegalArgumentException("Path is outside extra_content: ${path.joinToString(separator = "/")}")
    }
    return target
  }

  /**
   * Reads the lobby manifest in extra_content for the given language and marks every unit
   * as unavailable offline when it has activities whose manifests are not all present in
   * extra_content.
   */
  fun getEnhancedUnitsManifest(context: Context, lang: String): Lobby {
    val lobby = Lobby()
    val manifestPath =
      getExtraContentPath(context, listOf(lang, manifestFileName))
    if (manifestPath.exists() && manifestPath.isFile) {
      val manifest = manifestPath.bufferedReader().use {
        Serializers.gson.fromJson(
          it,
          Lobby::class.java
        )
      }
      lobby.id = manifest.id
      lobby.units = manifest.units.map { item ->
        val hasActivities = item.activities?.isNotEmpty() ?: false
        val allActivitiesDownloaded = item.activities.map { activity ->
          getExtraContentPath(
            context,
            listOf(lang, item.id, ACTIVITIES_SUB_FOLDER_NAME, activity.id, manifestFileName)
          ).exists()
        }.all { isDownloaded -> isDownloaded }

        // A unit with no activities is never marked unavailable, since all() on an empty list is
        // true.
        item.unavailableOffline = hasActivities && !allActivitiesDownloaded
        item
      }
    }
    return lobby
  }

  /**
   * Fallback for when the content in extra_content is not available. Reads the lobby manifest
   * from the assets and marks every unit as unavailable offline when it has activities that
   * are not all included in the assets.
   */
  fun getEnhancedDefaultManifest(context: Context, lang: String): Lobby {
    val lobby = context.assets.open("content/$lang/$manifestFileName").bufferedReader().use {
      Serializers.gson.fromJson(
        it,
        Lobby::class.java
      )
    }

    lobby.units = lobby.units.map { item ->
      val activitiesFolder =
        context.assets.list("content/$lang/${item.id}/$ACTIVITIES_SUB_FOLDER_NAME")
      val hasActivities = item.activities?.isNotEmpty() ?: false
      val allActivitiesIncluded = item.activities.map { activity ->
        activitiesFolder?.contains(activity.id) ?: false
      }.all { isIncluded -> isIncluded }
      item.unavailableOffline = hasActivities && !allActivitiesIncluded
      item
    }
    return lobby
  }

  /**
   * For "/content/fr-FR/unit/a.json" with default "en-US" this gives ["fr-FR/unit/a.json",
   * "en-US/unit/a.json"]. Empty segments are dropped, then the first segment is dropped.
   */
  fun getRelativePaths(uri: String, defaultLanguage: String): List<String> {
    fun relativePath(url: String): String =
      url.split("/").filter { it.isNotEmpty() }.drop(1).joinToString("/")

    val paths = mutableListOf<String>()
    paths.add(relativePath(uri))

    // The language code must sit between two slashes, so a code at the very end of the uri is not
    // replaced.
    val langRegex = Regex("/[a-z]{2}-[A-Z]{2}/")
    val defaultLanguagePath = relativePath(langRegex.replace(uri, "/$defaultLanguage/"))
    // With no language segment, or when it already equals the default, only one path is returned.
    if (!paths.contains(defaultLanguagePath)) {
      paths.add(defaultLanguagePath)
    }
    return paths
  }

  /**
   * Delete all extra content if the asset version does not match the version stored in the
   * shared preferences, then invoke the callback.
   */
  fun validateContent(context: Context, cb: () -> Unit) {
    GlobalScope.launch {
      val versionsJson = context.assets.open("versions.json").bufferedReader().use { it.readText() }
      val assetVersions = Serializers.gson.fromJson(
        versionsJson,
        IAppVersion::class.java
      ).contentStackVersion

      val assetVersionsString = Serializers.gson.toJson(assetVersions)
      val prefsVersionsString = SharedPreferencesHelper.getStoredContentVersions(context)
      // Versions are compared as their JSON strings.
      if (prefsVersionsString != assetVersionsString) {
        FlipperLogger.i(
          TAG,
          "Deleting content when versions do not match prefVersionCode: $prefsVersionsString, assetVersions:$assetVersionsString"
        )
        // The new version is stored only after a successful delete, so a failed delete is retried
        // on the next call.
        if (deleteAllExtra(context)) {
          FlipperLogger.i(TAG, "Setting new prefVersionCode: $assetVersionsString")
          SharedPreferencesHelper.setStoredContentVersions(context, assetVersionsString)
        } else {
          FlipperLogger.e(TAG, "Failed to deleteAllExtra")
        }
      }
      // The callback runs whether or not content was deleted, and on the coroutine's thread rather
      // than the caller's.
      cb.invoke()
    }
  }
}
