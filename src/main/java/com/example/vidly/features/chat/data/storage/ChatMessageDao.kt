/*
 * Room queries over the messages table. The read queries return Flows, which emit again whenever
 * the table changes; the writes are suspend calls. A message can be found or updated by its local
 * id, its server id or its client UUID, so a row inserted locally can later be matched to the
 * server's copy.
 */
package com.example.vidly.features.chat.data.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChatMessageDao {
    @Query("SELECT * FROM messages WHERE conversationId = :convId ORDER BY createdAt ASC")
    fun getMessages(convId: Int): Flow<List<ChatMessageEntity>>

    /**
     * On a conflict the row is skipped and -1 is returned instead of the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMessage(message: ChatMessageEntity): Long

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM messages WHERE id = :localId")
    suspend fun findLocalById(localId: Int): ChatMessageEntity?

    @Query("SELECT * FROM messages WHERE serverMessageId = :serverId")
    suspend fun findByServerMessageId(serverId: Int): ChatMessageEntity?

    @Query("SELECT * FROM messages WHERE clientMessageId = :clientUuid")
    suspend fun findByClientMessageId(clientUuid: String): ChatMessageEntity?

    @Query("UPDATE messages SET serverMessageId = :serverId, status = :status WHERE id = :localId")
    suspend fun updateServerMessageId(localId: Int, serverId: Int, status: String = "SENT")

    /**
     * Matches on the client UUID, so a row can get its server id even though the sender never
     * learned it; status defaults to "SENT".
     */
    @Query("UPDATE messages SET serverMessageId = :serverId, status = :status WHERE clientMessageId = :clientUuid")
    suspend fun updateServerMessageIdByClientUuid(clientUuid: String, serverId: Int, status: String = "SENT")

    @Query("UPDATE messages SET status = :newStatus WHERE id = :msgId")
    suspend fun updateMessageStatus(msgId: Int, newStatus: String)

    /**
     * Updates every row carrying that server id, and none if it is still unknown.
     */
    @Query("UPDATE messages SET status = :newStatus WHERE serverMessageId = :serverId")
    suspend fun updateMessageStatusByServerId(serverId: Int, newStatus: String)

    @Query("UPDATE messages SET fileProgress = :progress WHERE id = :msgId")
    suspend fun updateFileProgress(msgId: Int, progress: Int)

    @Query("DELETE FROM messages WHERE id = :msgId")
    suspend fun deleteMessage(msgId: Int)
    
    /**
     * The subquery finds each conversation's newest createdAt, and the join keeps rows at that
     * time. If two messages in one conversation share the newest createdAt, both pass the join,
     * and the outer GROUP BY returns only one of them.
     */
    @Query("""
        SELECT m.* FROM messages m
        INNER JOIN (
            SELECT conversationId, MAX(createdAt) as maxDate
            FROM messages
            GROUP BY conversationId
        ) g ON m.conversationId = g.conversationId AND m.createdAt = g.maxDate
        GROUP BY m.conversationId
    """)
    fun getAllLastMessages(): Flow<List<ChatMessageEntity>>
}
