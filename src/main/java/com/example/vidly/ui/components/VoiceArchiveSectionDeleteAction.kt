/*
 * Deletes one voice profile from the archive, reloads the shared list and selection state, then
 * shows a short toast. The object is itself a no-argument function, so it can be passed straight
 * in as a click handler.
 */
package com.example.vidly.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.vidly.core.storage.VoiceProfile
import com.example.vidly.core.storage.VoiceProfileArchiveManager

internal class VoiceArchiveSectionDeleteAction(
    private val archiveManager: VoiceProfileArchiveManager,
    private val profile: VoiceProfile,
    private val context: Context,
    private val onProfileSelected: (VoiceProfile?) -> Unit,
    private val voiceProfiles: MutableState<List<VoiceProfile>>,
    private val selectedProfile: MutableState<VoiceProfile?>
) : () -> Unit {
    override fun invoke() {
        archiveManager.deleteVoiceProfile(profile.id)
        // The reload runs after the delete so that the list and the selected profile held in the
        // shared state no longer include the removed entry.
        refreshVoiceProfiles(archiveManager, onProfileSelected, voiceProfiles, selectedProfile)
        Toast.makeText(context, "صدای شخصی حذف شد", Toast.LENGTH_SHORT).show()
    }
}
