/*
 * Records a progress percent for transfer item id with status TRANSFERRING through the model's
 * DAO, passing null as the location argument.
 */
package com.example.vidly.features.workspace

import kotlinx.coroutines.CoroutineScope

class TransferProgressUpdate(
    private val model: WorkspaceViewModel,
    private val id: String,
    private val percent: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.dao.updateTransferStatus(id, "TRANSFERRING", percent, null)
    }
}
