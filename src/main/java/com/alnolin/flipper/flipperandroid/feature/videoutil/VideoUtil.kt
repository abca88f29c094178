/*
 * Turns one frame of a video file into a PNG HTTP response. serveFrameFromVideoFile first reads
 * the frame rate through getFrameRate and turns the frame index into a timestamp. It then asks
 * MediaMetadataRetriever for the nearest frame and encodes it to PNG in memory. Both native
 * helpers are released in finally blocks, so they are freed on early returns and exceptions too.
 */
package com.alnolin.flipper.flipperandroid.feature.videoutil

import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.alnolin.flipper.flipperandroid.server.ResponseEntity
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

object VideoUtil {
    fun serveFrameFromVideoFile(file: File, frame: Int) : NanoHTTPD.Response {
        val frameRate = getFrameRate(file)
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            // Frame number N starts at N / frameRate seconds; the retriever takes microseconds.
            val timeUs = frame * 1_000_000L / (if (frameRate > 0) frameRate else 1)
            // For frame 45 at 30 fps, timeUs is 45 * 1_000_000 / 30 = 1_500_000. When getFrameRate
            // gives -1 or 0, the divisor is 1, so the index is read as whole seconds.
            // OPTION_CLOSEST takes the frame nearest that time, not just a sync frame, and a null
            // bitmap becomes a not-found response.
            val bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                ?: return ResponseEntity.notFound()
            val png = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
            return ResponseEntity.ok("image/png", ByteArrayInputStream(png.toByteArray()))
        } finally {
            retriever.release()
        }
    }

    /**
     * Tracks are scanned in order and the first one carrying KEY_FRAME_RATE wins; -1 means no
     * track declared a frame rate.
     */
    fun getFrameRate(file: File) : Int {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(file.absolutePath)
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getInteger(MediaFormat.KEY_FRAME_RATE)
                }
            }
            return -1
        } finally {
            extractor.release()
        }
    }
}
