/*
 * Effect cleanup that destroys any held speech recognizer and then clears the holder, so later
 * code sees null instead of a destroyed instance.
 */
package dev.alvato.tv.ui.screens

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class RecognizerDispose(private val recognizerHolder: MutableState<SpeechRecognizer?>) : DisposableEffectResult {
    override fun dispose() {
        recognizerHolder.value?.destroy()
        recognizerHolder.value = null
    }
}
