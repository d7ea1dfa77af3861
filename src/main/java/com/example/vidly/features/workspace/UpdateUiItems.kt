/*
 * Replaces the UI state's whole item list with the entities mapped to domain items. The update
 * call re-applies the copy if the state changed concurrently, so other fields are kept.
 */
package com.example.vidly.features.workspace

import com.example.vidly.features.workspace.data.storage.WorkspaceItemEntity
import com.example.vidly.features.workspace.data.storage.toDomain
import kotlinx.coroutines.flow.update

internal fun WorkspaceViewModel.updateUiItems(entities: List<WorkspaceItemEntity>) {
    val uiItems = entities.map { it.toDomain() }
    _uiState.update { it.copy(items = uiItems) }
}
