/*
 * Records microphone audio into a new cache file for each period that isRecording stays true. A
 * DisposableEffect keyed on the flag starts the MediaRecorder, and its dispose stops and releases
 * it. The file path is handed over only when both start and stop succeeded and the file exists.
 */
package com.example.vidly.ui.components

import android.media.MediaRecorder
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import java.io.File

/**
 * Records from the microphone while isRecording is true; when it turns false, the recording's
 * file path goes to onRecordingFinished. Without a microphone nothing is recorded.
 */
@Composable
fun VoiceRecorder(isRecording: Boolean, onRecordingFinished: (String) -> Unit) {
    val context = LocalContext.current
    val currentOnFinished = rememberUpdatedState(onRecordingFinished)

    DisposableEffect(isRecording) {
        if (!isRecording) return@DisposableEffect onDispose { }
        // The current time in the name gives each recording its own file; earlier recordings are
        // not deleted here.
        val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        val recorder = MediaRecorder()
        // Any exception during setup or start, for example when there is no microphone, is logged
        // and leaves started false, so dispose skips stop and reports nothing.
        val started = try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
            true
        } catch (e: Exception) {
            Log.e("VidlyVoiceRecorder", "Recording failed: ${e.message}")
            false
        }
        onDispose {
            val stopped = try {
                // stop is only attempted after a successful start. If stop throws, for example
                // when hardly any audio was captured, the recording counts as failed and no path
                // is reported.
                if (started) recorder.stop()
                started
            } catch (e: Exception) {
                Log.e("VidlyVoiceRecorder", "Stop failed: ${e.message}")
                false
            }
            // release runs in every case, so the recorder is freed even after a failed start or
            // stop.
            recorder.release()
            if (stopped && file.exists()) currentOnFinished.value(file.absolutePath)
        }
    }
}
