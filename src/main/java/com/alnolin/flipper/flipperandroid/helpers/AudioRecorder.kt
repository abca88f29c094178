/*
 * Records microphone audio as mono 44.1 kHz AAC and periodically reports the input level to
 * onLevelUpdate on the main looper. startMediaRecorder builds a recorder from the factory, writing
 * either to a temp file in the cache dir or to /dev/null. It then starts a tick that reads the
 * amplitude and elapsed time and reposts itself every emitInterval milliseconds. stopMediaRecorder
 * cancels the ticks, stops and releases the recorder, and returns the output path. mediaRecorder,
 * currentOutputFile, currentTime and ticker describe one session and are cleared together on stop.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.alnolin.flipper.flipperandroid.FlipperLogger
import java.io.File

class AudioRecorder(
    private val context: Context,
    private val mediaRecorderFactory: () -> MediaRecorder,
    private val onLevelUpdate: (level: Double, seconds: Double) -> Unit
) {
    companion object {
        const val TAG = "AudioRecorder"
        private const val devNullPath = "/dev/null"
    }

    private var mediaRecorder: MediaRecorder? = null
    private val timer: Handler = Handler(Looper.getMainLooper())
    /**
     * Start time in milliseconds, set only for saved recordings, so unsaved runs report 0.0
     * seconds.
     */
    private var currentTime: Long? = null
    private var currentOutputFile: String? = null
    /** The running tick; stopMediaRecorder clears it, so a tick running meanwhile ends there. */
    @Volatile
    private var ticker: Runnable? = null

    fun getWillSaveRecording(): Boolean {
        // True only while a real temp file, not /dev/null, is the target.
        return currentOutputFile != null && currentOutputFile != devNullPath
    }

    @SuppressLint("NewApi")
    fun startMediaRecorder(saveRecording: Boolean, emitInterval: Long) {
        // A running recorder is only restarted when switching from discarding to saving. Any other
        // repeated call keeps the current session and ignores the new emitInterval.
        if (mediaRecorder != null) {
            // Restart recorder if audioRecordingSetting changed to save recording.
            if (saveRecording && currentOutputFile == devNullPath) {
                stopMediaRecorder()
            }
        }
        if (mediaRecorder == null) {
            if (saveRecording) {
                currentTime = System.currentTimeMillis()
            }
            mediaRecorder = mediaRecorderFactory()
            mediaRecorder?.apply {
                setAudioChannels(1)
                setAudioSamplingRate(44100)
                // MediaRecorder requires the source before the output format, and the format
                // before the encoder and output file, with prepare last.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                currentOutputFile = if (saveRecording) {
                    File.createTempFile("recording", ".wav", context.cacheDir).absolutePath
                } else {
                    devNullPath
                }
                setOutputFile(currentOutputFile)
                prepare()
            }
            FlipperLogger.d(TAG, "Starting mediaRecorder")
            mediaRecorder?.start()
            timer.post(object : Runnable {
                override fun run() {
                    // A tick from an earlier session finds a different ticker and stops instead of
                    // reposting.
                    if (ticker !== this) return
                    val level = getAmplitude()
                    // E.g. a start 2500 ms ago gives 2.5 seconds.
                    val seconds = currentTime?.let { (System.currentTimeMillis() - it).toDouble() / 1000 } ?: 0.0
                    onLevelUpdate(level, seconds)
                    timer.postDelayed(this, emitInterval)
                }
            }.also { ticker = it })
        }
    }

    fun stopMediaRecorder(): String? {
        ticker = null
        // Drops every pending callback on this handler, including an already queued tick.
        timer.removeCallbacksAndMessages(null)
        FlipperLogger.d(TAG, "Stopping mediaRecorder")
        try {
            mediaRecorder?.stop()
        } catch (e: Exception) {
            FlipperLogger.e(TAG, "Failed to stop mediaRecorder: ${e.message}")
            // The output holds no valid recording, so no path is returned for it
            currentOutputFile = null
        }
        // Returns /dev/null when the recording wasn't saved, and null if nothing was running or
        // stopping failed.
        val outputFile = currentOutputFile
        // release runs even when stop threw, so the recorder is always freed and the fields reset
        // for the next start.
        mediaRecorder?.release()
        mediaRecorder = null
        currentOutputFile = null
        currentTime = null
        return outputFile
    }

    fun getAmplitude(): Double {
        val level: Double
        // maxAmplitude is the peak since the previous call, so each tick reports the peak over its
        // own interval. E.g. 16384 becomes 0.5, and with no recorder the level is 0.0.
        try {
            // The mediaRecorder outputs amplitude of 0 to 32767
            level = (mediaRecorder?.maxAmplitude?.toDouble() ?: 0.0) / 32768
        } catch (e: IllegalStateException) {
            // Calling maxAmplitude outside the recording state throws; the error is reported and a
            // level of 0.0 is returned.
            SentryHelper.capture(e)
            FlipperLogger.d(TAG, "Could not get max amplitude: ${e.message}")
            return 0.0
        }
        return level
    }
}
