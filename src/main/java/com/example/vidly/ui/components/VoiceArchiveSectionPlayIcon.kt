/*
 * Draws an 18 dp gold play or pause icon for one profile. It reads the same playing-path state
 * that the play action writes, so the icon switches whenever that action toggles the path.
 */
package com.example.vidly.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.vidly.core.storage.VoiceProfile

internal class VoiceArchiveSectionPlayIcon(
    private val profile: VoiceProfile,
    private val playingPath: MutableState<String?>
) {

    @Composable
    operator fun invoke() {
        // Pause appears only when the stored path equals this profile's file path, so every row
        // for a different file keeps showing play.
        val icon = if (playingPath.readPlayingPath() == profile.localFilePath) {
            Icons.Default.Pause
        } else {
            Icons.Default.PlayArrow
        }
        Icon(
            imageVector = icon,
            contentDescription = "Play",
            modifier = Modifier.size(18.dp),
            tint = GoldAccent
        )
    }
}
