/*
 * Wraps one mode as a no-argument callback that writes it into the shared selection state.
 */
package com.example.vidly.ui.dashboard.music

import androidx.compose.runtime.MutableState

internal class SelectAudioModeAction(
    private val mode: AudioToolMode,
    private val selectedMode: MutableState<AudioToolMode>,
) : () -> Unit {
    override fun invoke() {
        selectedMode.value = mode
    }
}
