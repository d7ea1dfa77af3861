/*
 * Toggles the archive's selected voice profile, then reloads the shared list and selection state
 * so the screen matches the archive.
 */
package com.example.vidly.ui.components

import androidx.compose.runtime.MutableState
import com.example.vidly.core.storage.VoiceProfile
import com.example.vidly.core.storage.VoiceProfileArchiveManager

internal class VoiceArchiveSectionSelectAction(
    private val isSelected: Boolean,
    private val profile: VoiceProfile,
    private val archiveManager: VoiceProfileArchiveManager,
    private val onProfileSelected: (VoiceProfile?) -> Unit,
    private val voiceProfiles: MutableState<List<VoiceProfile>>,
    private val selectedProfile: MutableState<VoiceProfile?>
) : () -> Unit {
    override fun invoke() {
        // The isSelected value is fixed when the action is built. If the profile was selected,
        // tapping passes null to clear the selection; otherwise it selects this profile's id.
        archiveManager.selectVoiceProfile(if (isSelected) null else profile.id)
        refreshVoiceProfiles(archiveManager, onProfileSelected, voiceProfiles, selectedProfile)
    }
}
