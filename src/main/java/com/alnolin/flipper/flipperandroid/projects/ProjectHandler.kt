/*
 * Keeps projects as zip archives in a "projects" folder under the app's files directory, with each
 * project's display name and creation date stored in shared preferences under its id. Listing,
 * deleting, saving and sharing all derive the file path from the id through getProjectFile. An
 * external project opened by URI is cloned into a temp file with a fresh random id and a name made
 * unique among existing projects. It is then checked for the required entries and copied into
 * place. Its id is kept in memory as the initial project, which getInitialProjects reports.
 */
package com.alnolin.flipper.flipperandroid.projects

import android.content.Context
import android.net.Uri
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.alnolin.flipper.flipperandroid.BuildConfig
import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCProjectItem
import com.alnolin.flipper.flipperandroid.helpers.Serializers
import com.alnolin.flipper.flipperandroid.helpers.SharedPreferencesHelper
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidParameterException
import java.util.Date
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ProjectHandler {
    val TAG = "ProjectHandler"
    fun getProjectsList(context: Context): List<RPCProjectItem> {
        val projectDir = getProjectPath(context)
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list; the file filter also skips the "tmp" subfolder used during import.
        val files = projectDir.listFiles { file -> file.isFile } ?: return emptyList()
        return files.map {
            val fileName = it.name
            // Only the last extension is dropped, so "a.b.c" gives the id "a.b".
            val fileId = fileName.substringBeforeLast('.')
            RPCProjectItem(
                Date(SharedPreferencesHelper.getProjectCreationDate(context, fileId)).toString(),
                fileId,
                Date(it.lastModified()).toString(),
                SharedPreferencesHelper.getProjectName(context, fileId),
                it.length().toDouble()
            )
        }
    }

    /**
     * Set only by persistInitialProject after a successful import and never cleared here.
     */
    private var initialProject: String? = null

    fun getInitialProjects(): List<String> {
        return if (initialProject == null) {
            emptyList()
        } else {
            listOf(initialProject!!)
        }
    }

    fun deleteProject(context: Context, id: String): Boolean {
        val projectFile = getProjectFile(context, id)
        // The stored name and date are cleared before the existence check, so a missing file still
        // loses its metadata and the call returns false.
        SharedPreferencesHelper.setProjectName(context, id, null)
        SharedPreferencesHelper.setProjectCreationDate(context, id, null)
        return if (projectFile.exists()) {
            projectFile.delete()
        } else {
            false
        }
    }

    fun createSaveProjectStream(context: Context, id: String): FileOutputStream {
        val projectFile = getProjectFile(context, id)
        projectFile.parentFile?.mkdirs()
        // The creation date is written only when the file does not exist yet, so later saves keep
        // the first date.
        if (!projectFile.exists()) {
            SharedPreferencesHelper.setProjectCreationDate(context, id, Date().time)
        }
        // createNewFile does nothing when the file exists, and outputStream truncates it, so each
        // save replaces the whole archive.
        projectFile.createNewFile()
        return projectFile.outputStream()
    }

    fun getProjectFile(context: Context, projectId: String): File {
        val projectDir = getProjectPath(context)
        return File(projectDir.toString(), "$projectId.${BuildConfig.FILE_EXTENSION}")
    }

    fun getShareableProject(context: Context, projectId: String): List<File> {
        val originalProjectFile = getProjectFile(context, projectId)
        val shareFolder = context.filesDir.resolve("share")
        // The share folder is wiped on every call so copies from earlier shares do not pile up.
        shareFolder.deleteRecursively()

        // The shared copy is named after the display name, with slashes and the platform separator
        // turned into underscores so the name cannot point into a subfolder, e.g. "a/b" becomes
        // "a_b".
        val shareProjectFile = shareFolder.resolve(
            (SharedPreferencesHelper.getProjectName(
                context,
                projectId
            ) + ".${BuildConfig.FILE_EXTENSION}")
                .replace('/', '_')
                .replace(File.separatorChar, '_')
        )
        val shareIconFile = shareFolder.resolve("icon.svg")

        if (originalProjectFile.exists()) {
            originalProjectFile.copyTo(shareProjectFile, overwrite = true)

            try {
                ZipFile(originalProjectFile).use { zipFile ->
                    zipFile.getInputStream(zipFile.getEntry("icon.svg")).use { input ->
                        shareIconFile.outputStream().use { input.copyTo(it) }
                    }
                }
            } catch (e: Exception) {
                // the icon could not be extracted, share the project file anyway
            }
        }

        // The list always holds both files, whether or not the icon was extracted.
        return listOf(shareProjectFile, shareIconFile)
    }

    private fun getProjectPath(context: Context): File {
        return context.filesDir.resolve("projects")
    }

    private fun generateUniqueProjectName(existingNames: List<String>, oldName: String): String {
        var newName = oldName
        var index = 0

        // The counter is appended to the original name each time rather than stacked. With "Cat"
        // and "Cat - 1" taken, "Cat" becomes "Cat - 2".
        while (existingNames.any { it == newName }) {
            index++
            newName = "$oldName - $index"
        }

        return newName
    }

    private fun modifyProjectManifest(
        src: InputStream,
        newId: String,
        nameGenerator: (String) -> String
    ): ByteArray {
        // The whole manifest is parsed as one JSON object, and a non-object or a missing "name"
        // throws, which aborts the clone.
        val group = JsonParser().parse(src.reader()).asJsonObject

        val newName = nameGenerator(group["name"].asString)

        group.add("id", JsonPrimitive(newId))
        group.add("name", JsonPrimitive(newName))

        return group.toString().toByteArray()
    }

    private fun cloneProject(
        zout: ZipOutputStream,
        zin: ZipInputStream,
        nameGenerator: (String) -> String
    ) {
        while (true) {
            val entry = zin.nextEntry ?: return

            if (entry.name == "manifest.json") {
                // Each manifest gets a new random id, so the clone is stored under its own file
                // and not over an existing project.
                val newId = UUID.randomUUID().toString()
                val manifestBytes = modifyProjectManifest(zin, newId, nameGenerator)

                // the rewritten manifest goes into a fresh entry
                zout.putNextEntry(ZipEntry(entry.name))
                zout.write(manifestBytes)
            } else {
                // The entry is deflated again here, so the source's compressed size no longer
                // holds and is left for the output stream to work out.
                zout.putNextEntry(ZipEntry(entry).apply { compressedSize = -1 })
                zin.copyTo(zout)
            }
        }
    }

    private fun cloneProject(
        dest: OutputStream,
        src: InputStream,
        nameGenerator: (String) -> String
    ) {
        // The nested use blocks close the output first, which finishes the zip archive, and then
        // the input.
        ZipInputStream(src).use { realZin ->
            ZipOutputStream(dest).use { realZout ->
                cloneProject(realZout, realZin, nameGenerator)
            }
        }
    }

    /**
     * Each inner array lists alternatives, and every group must match: an icon, a manifest, and
     * either "scratch.sb3" or "projectbody.json".
     */
    private fun looksLikeFlipperProject(zip: ZipFile): Boolean {
        return arrayOf(
            arrayOf("icon.svg"),
            arrayOf("manifest.json"),
            arrayOf("scratch.sb3", "projectbody.json")
        ).all { files ->
            files.any { zip.getEntry(it) != null }
        }
    }

    fun persistInitialProject(context: Context, uri: Uri): String? {
        val projectStream = (context.contentResolver.openInputStream(uri)
            ?: throw InvalidParameterException("Unable to open project"))

        val tempFolder = getProjectPath(context).resolve("tmp")
        tempFolder.mkdirs()
        // The temp file sits in a subfolder so that getProjectsList, which only reads top-level
        // files, does not list it.
        val tempFile = File.createTempFile("external_", ".${BuildConfig.FILE_EXTENSION}", tempFolder)

        try {
            // Names are read once before cloning, so the generator checks against this snapshot.
            val existingProjectNames = getProjectsList(context).map { it.name }

            cloneProject(tempFile.outputStream(), projectStream) {
                generateUniqueProjectName(existingProjectNames, it)
            }
        } catch (e: Exception) {
            // Any read, parse or write failure ends the import with null and removes the partial
            // temp file.
            FlipperLogger.w(TAG, "Failed to clone project: ${e.message}")
            tempFile.delete()
            return null
        }

        val manifest: PartialProjectManifest? = try {
            ZipFile(tempFile).use { zipFile ->
                if (looksLikeFlipperProject(zipFile)) {
                    val manifestEntry = zipFile.getEntry("manifest.json")

                    // Closing the ZipFile closes this entry's stream too
                    Serializers.gson.fromJson<PartialProjectManifest>(
                        zipFile.getInputStream(manifestEntry)
                            .bufferedReader(), PartialProjectManifest::class.java
                    )
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // An unreadable archive or manifest is treated like a file that is not a project.
            null
        }

        if (manifest != null) {
            // The archive is stored under the manifest's new id, and the display name comes from
            // the rewritten manifest.
            tempFile.copyTo(getProjectFile(context, manifest.id), overwrite = true)

            SharedPreferencesHelper.setProjectName(context, manifest.id, manifest.name)

            initialProject = manifest.id
        }

        // The temp file is removed whether or not the import succeeded.
        tempFile.delete()

        return manifest?.id
    }
}
