/*
 * Marks transfer item id as COMPLETED at 100 percent through the model's DAO, storing the received
 * file's absolute path as its location.
 */
package com.example.vidly.features.workspace

import java.io.File

import kotlinx.coroutines.CoroutineScope

class TransferCompletion(
    private val model: WorkspaceViewModel,
    private val id: String,
    private val file: File
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.dao.updateTransferStatus(id, "COMPLETED", 100, file.absolutePath)
    }
}
