/*
 * Declares Room access to workspace_items: it reads items per target user as a Flow that re-emits
 * when the table changes, and writes and deletes rows by id.
 */
package com.example.vidly.features.workspace.data.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkspaceDao {
    @Query("SELECT * FROM workspace_items WHERE targetUserId = :targetId")
    fun getItemsForChat(targetId: String): Flow<List<WorkspaceItemEntity>>

    /**
     * REPLACE means inserting an id that already exists overwrites the whole row, so this call
     * also works as a full update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: WorkspaceItemEntity)

    @Query("UPDATE workspace_items SET x = :x, y = :y WHERE id = :itemId")
    suspend fun updatePosition(itemId: String, x: Float, y: Float)

    /**
     * Sets all three transfer columns together; status must be the enum constant's name string.
     */
    @Query("UPDATE workspace_items SET status = :status, downloadProgress = :progress, localUri = :localUri WHERE id = :itemId")
    suspend fun updateTransferStatus(itemId: String, status: String, progress: Int, localUri: String?)

    @Query("DELETE FROM workspace_items WHERE id = :itemId")
    suspend fun deleteItem(itemId: String)

    @Query("DELETE FROM workspace_items")
    suspend fun clearAll()
}
