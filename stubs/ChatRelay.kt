// Stand-in for the Vidly backend's chat WebSocket: registers each signed-in user's socket, stores
// messages under server ids, acknowledges them to the sender, relays them to the receiver, passes
// delivered/seen back to the sender and relays p2p signals by user id.
package vidly.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class StoredMessage(
    val id: Int, val conversationId: String, val senderId: String, val receiverId: String,
    val content: String, val transferId: String?, val fileName: String?, val fileSize: Long?
) {
    val createdAt = System.currentTimeMillis()
    var deliveredAt: Long? = null
    var seenAt: Long? = null
}

object ChatRelay {
    fun upgrade(server: StandInServer, request: RecordedRequest): MockResponse {
        val user = server.state.userForAuthorization(request.getHeader("Authorization")) ?: return unauthorized()
        return MockResponse().withWebSocketUpgrade(Listener(server.state, user.id.toString()))
    }

    private class Listener(val state: StandInState, val userId: String) : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val msg = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
            fun str(name: String) = msg.get(name)?.takeIf { !it.isJsonNull }?.asString
            when (str("type")) {
                "register" -> if (str("userId") == userId) synchronized(state) { state.sockets[userId] = webSocket }
                "ping" -> webSocket.send("""{"type":"pong"}""")
                "message" -> {
                    val receiverId = str("receiverId") ?: return
                    val stored = synchronized(state) {
                        StoredMessage(state.messages.size + 1, str("conversationId") ?: "0", userId, receiverId,
                            str("content").orEmpty(), str("transferId"), str("fileName"), str("fileSize")?.toLongOrNull())
                            .also { state.messages += it }
                    }
                    webSocket.send(JsonObject().apply {
                        addProperty("type", "message_ack")
                        str("clientMessageId")?.let { addProperty("clientMessageId", it) }
                        str("localId")?.let { addProperty("localId", it) }
                        addProperty("serverMessageId", stored.id)
                    }.toString())
                    state.sendTo(receiverId, JsonObject().apply {
                        addProperty("type", "message")
                        addProperty("senderId", userId)
                        addProperty("receiverId", receiverId)
                        addProperty("conversationId", stored.conversationId)
                        addProperty("content", stored.content)
                        addProperty("messageId", stored.id)
                        stored.transferId?.let { addProperty("transferId", it) }
                        stored.fileName?.let { addProperty("fileName", it) }
                        stored.fileSize?.let { addProperty("fileSize", it) }
                    })
                }
                "delivered", "seen" -> {
                    val id = str("messageId")?.toIntOrNull() ?: return
                    val stored = synchronized(state) { state.messages.getOrNull(id - 1) } ?: return
                    if (stored.receiverId != userId) return
                    if (str("type") == "delivered") stored.deliveredAt = System.currentTimeMillis()
                    else stored.seenAt = System.currentTimeMillis()
                    state.sendTo(stored.senderId, JsonObject().apply {
                        addProperty("type", str("type"))
                        addProperty("messageId", id)
                        addProperty("conversationId", stored.conversationId)
                        addProperty("senderId", userId)
                    })
                }
                "p2p_signal" -> {
                    msg.addProperty("senderId", userId)
                    str("receiverId")?.let { state.sendTo(it, msg) }
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
            forget(webSocket)
        }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)
        private fun forget(webSocket: WebSocket) = synchronized(state) {
            if (state.sockets[userId] === webSocket) state.sockets.remove(userId)
        }
    }
}
