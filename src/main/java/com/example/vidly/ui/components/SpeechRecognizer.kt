/*
 * Runs one speech-recognition session each time isListening turns true and reports a single
 * result. A DisposableEffect keyed on the flag creates a platform recognizer and asks for
 * free-form recognition with the language set to fa-IR. Disposal destroys the recognizer when the
 * flag changes or the composable leaves. Nothing here resets isListening, so a new session starts
 * only after the caller sets it to false and then true again.
 */
package com.example.vidly.ui.components

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * Listens while isListening is true and hands the first recognised text to onResult, or null when
 * nothing was recognised or the device has no speech recognition.
 */
@Composable
fun SpeechRecognizer(isListening: Boolean, onResult: (String?) -> Unit) {
    val context = LocalContext.current
    // The listener is created once per session, and rememberUpdatedState lets it call the latest
    // onResult even if the caller passes a new lambda mid-session.
    val currentOnResult = rememberUpdatedState(onResult)

    DisposableEffect(isListening) {
        // DisposableEffect must return an onDispose. Turning the flag off disposes the previous
        // session's effect, which destroys that session's recognizer.
        if (!isListening) return@DisposableEffect onDispose { }
        if (!android.speech.SpeechRecognizer.isRecognitionAvailable(context)) {
            // null is reported at once, from inside the effect, so the caller can clear its
            // listening flag.
            currentOnResult.value(null)
            return@DisposableEffect onDispose { }
        }
        val recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context)
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                // Only the first candidate is kept; a missing bundle, a missing list or an empty
                // list all give null.
                val texts = results?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
                currentOnResult.value(texts?.firstOrNull())
            }
            // Every error code is reported the same way, as null.
            override fun onError(error: Int) = currentOnResult.value(null)
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR")
        )
        // If no result has arrived before disposal, destroying the recognizer means none will be
        // reported for that session.
        onDispose { recognizer.destroy() }
    }
}
