package com.alnolin.flipper.flipperandroid.content

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

object RemoteFetcher {

    // Map<id, Map<url, thread>>, used by the caller and the download threads alike, so every
    // access holds its lock
    private val activeRequests = mutableMapOf<String, HashMap<String, Thread>>()

    fun downloadToPath(id: String, url: String, file: File, onDone: (error: String?) -> Unit) {
        val thread = Thread(Runnable {
            // Stays null on success; onDone gets null or the IOException text.
            var error: String? = null
            try {
                file.parentFile?.mkdirs()
                URL(url).openStream().use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output)
                    }
                }
                // An interrupt doesn't stop a blocking read, so a cancelled download is only
                // seen here, once it has run to its end.
                if (Thread.currentThread().isInterrupted) {
                    file.delete()
                    throw IOException("Download cancelled")
                }
            } catch (e: IOException) {
                error = e.toString()
            } finally {
                // Runs on success and failure, so the url leaves the map before onDone.
                synchronized(activeRequests) { activeRequests[id]?.remove(url) }
            }
            // Post success or failure
            onDone(error)
        })

        // Threads are grouped by id so cancelRequests can interrupt every download for that id.
        synchronized(activeRequests) {
            if (activeRequests[id] == null) {
                activeRequests[id] = hashMapOf()
            }
            activeRequests[id]!![url] = thread
        }
        thread.start()
    }

    fun cancelRequests(id: String) {
        synchronized(activeRequests) {
            activeRequests[id]?.forEach { _, thread ->
                thread.interrupt()
            }
            activeRequests.remove(id)
        }
    }
}
