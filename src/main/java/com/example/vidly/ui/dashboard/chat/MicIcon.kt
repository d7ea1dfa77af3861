/*
 * Renders the microphone icon for the chat input and highlights it while voice input is active.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * It holds the MutableState rather than a plain Boolean, so the icon recomposes when other code
 * toggles the state.
 */
class MicIcon(
    private val isVoiceActive: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // When voice input is inactive, the tint falls back to the ambient content color, so the
        // icon matches neighboring icons instead of using a fixed gray.
        val tint = if (isVoiceActive.value)
            MaterialTheme.colorScheme.primary
        else
            LocalContentColor.current

        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = "Voice Input",
            tint = tint
        )
    }
}
