/*
 * Reply to conversation creation in which every field is nullable, so any of them may be missing.
 */
package com.example.vidly.core.network.model

data class CreateConversationResponse(
    val success: Boolean? = true,
    val conversationId: Int? = null,
    val id: Int? = null,
    val user1: String? = null,
    val user2: String? = null
) {
    /**
     * Prefers conversationId, then id, and returns 0 when both are null; for example, {id: 7}
     * yields 7 and {conversationId: 3, id: 7} yields 3.
     */
    fun getRealConversationId(): Int {
        return conversationId ?: id ?: 0
    }
}
