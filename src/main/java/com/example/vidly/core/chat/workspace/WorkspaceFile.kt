/*
 * Describes a file placed in a workspace: its owner, name, stored path, optional local URI and
 * type.
 */
package com.example.vidly.core.chat.workspace

data class WorkspaceFile(
        val id: String,
        val workspaceId: String,
        val ownerId: String,
        val fileName: String,
        val filePath: String,
        val localUri: String? = null,
        val fileType: String,
        val createdAt: Long = System.currentTimeMillis()
)
