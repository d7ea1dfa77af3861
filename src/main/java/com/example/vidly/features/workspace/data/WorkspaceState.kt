package com.example.vidly.features.workspace.data

/**
 * Immutable snapshot; change it by copying with a new items list.
 */
data class WorkspaceState(
    val items: List<WorkspaceItem> = emptyList() // Empty by default!
)
