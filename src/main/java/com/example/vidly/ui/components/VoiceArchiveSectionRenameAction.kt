/*
 * Opens the rename dialog for one profile, prefilling the title input with its current title so
 * that editing starts from the existing name.
 */
package com.example.vidly.ui.components

import androidx.compose.runtime.MutableState
import com.example.vidly.core.storage.VoiceProfile

internal class VoiceArchiveSectionRenameAction(
    private val profile: VoiceProfile,
    private val newTitleInput: MutableState<String>,
    private val showRenameDialog: MutableState<VoiceProfile?>
) : () -> Unit {
    override fun invoke() {
        newTitleInput.writeNewTitleInput(profile.title)
        showRenameDialog.writeShowRenameDialog(profile)
    }
}
