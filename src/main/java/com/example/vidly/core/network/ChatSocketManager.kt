package com.example.vidly.core.network

import android.content.Context
import com.example.vidly.core.session.SessionManager

/**
 * A p2p signal as ChatSocket hands it on; `from` is the sender's user id.
 */
data class IncomingSignal(
    val type: String,
    val data: String,
    val from: String,
    val sessionType: String
) {
    val senderId: String get() = from
}

/**
 * Holds the app's one ChatSocket. Without a token, the stored session's token is used.
 */
object ChatSocketManager {
    val socket = ChatSocket()

    fun connect(userId: String, conversationId: String, token: String? = null, context: Context? = null) {
        socket.connect(userId, conversationId, token ?: context?.let { SessionManager(it).getAccessToken() })
    }
}
