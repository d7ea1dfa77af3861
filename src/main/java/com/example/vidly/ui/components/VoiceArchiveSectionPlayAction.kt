/*
 * Toggles which voice file is marked as playing in the shared path state.
 */
package com.example.vidly.ui.components

import androidx.compose.runtime.MutableState
import com.example.vidly.core.storage.VoiceProfile

internal class VoiceArchiveSectionPlayAction(
    private val profile: VoiceProfile,
    private val playingPath: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val currentPath = playingPath.readPlayingPath()
        // If the stored path already equals this profile's path, it is cleared to null; otherwise,
        // including when it is null, this profile's path is stored.
        playingPath.writePlayingPath(
            if (currentPath == profile.localFilePath) null else profile.localFilePath
        )
    }
}
