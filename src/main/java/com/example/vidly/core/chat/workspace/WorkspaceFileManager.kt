/*
 * Keeps workspace files in one in-memory list. Lookups filter that list by workspace ID, and
 * removals match entries by file ID or by workspace ID.
 */
package com.example.vidly.core.chat.workspace

class WorkspaceFileManager {
    private val files = mutableListOf<WorkspaceFile>()

    fun addFile(file: WorkspaceFile) {
        files.add(file)
    }

    fun getFiles(workspaceId: String): List<WorkspaceFile> {
        return files.filter { it.workspaceId == workspaceId }
    }

    fun removeFile(fileId: String) {
        files.removeIf { it.id == fileId }
    }

    fun clearWorkspace(workspaceId: String) {
        files.removeIf { it.workspaceId == workspaceId }
    }
}
