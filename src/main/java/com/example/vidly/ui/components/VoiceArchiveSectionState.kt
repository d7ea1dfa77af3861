package com.example.vidly.ui.components

import androidx.compose.runtime.MutableState
import com.example.vidly.core.storage.VoiceProfile
import com.example.vidly.core.storage.VoiceProfileArchiveManager

// The state the voice archive's actions share (VoiceArchiveSection*Action, PlayIcon).

/** Reads the list and the selection back from the archive and passes the selection on. */
internal fun refreshVoiceProfiles(
    archiveManager: VoiceProfileArchiveManager,
    onProfileSelected: (VoiceProfile?) -> Unit,
    voiceProfiles: MutableState<List<VoiceProfile>>,
    selectedProfile: MutableState<VoiceProfile?>
) {
    voiceProfiles.value = archiveManager.getVoiceProfiles()
    selectedProfile.value = archiveManager.getSelectedVoiceProfile()
    onProfileSelected(selectedProfile.value)
}

internal fun MutableState<String?>.readPlayingPath(): String? = value
internal fun MutableState<String?>.writePlayingPath(path: String?) { value = path }
internal fun MutableState<String>.writeNewTitleInput(title: String) { value = title }
internal fun MutableState<VoiceProfile?>.writeShowRenameDialog(profile: VoiceProfile?) { value = profile }
