// Stand-in for the Vidly backend's chat REST calls: conversations between two users, a
// conversation's stored messages (history sync), and files passed through the server (upload to a
// temporary store, download by the receiver, the receiver's downloaded-ack that removes the file,
// and expiry, which tells the receiver over the chat socket with `file_expired`).
package vidly.stubs

import com.google.gson.JsonObject
import java.util.Timer
import java.util.UUID
import kotlin.concurrent.schedule
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class TempFile(
    val id: String, val name: String, val bytes: ByteArray, val senderId: String, val receiverId: String,
    val expiresAt: Long
)

object ChatRoutes {
    /** How long an uploaded file waits for its receiver (-Dvidly.stub.tempFileTtlMs, one day). */
    private val ttlMs get() = System.getProperty("vidly.stub.tempFileTtlMs", "86400000").toLong()
    private val timer by lazy { Timer("stand-in-temp-files", true) }

    fun install(server: StandInServer) {
        val state = server.state

        server.route("POST", "chat/conversation") { call ->
            val user = call.user ?: return@route unauthorized()
            val user1 = call.json.get("user1")?.asString?.toIntOrNull()
            val user2 = call.json.get("user2")?.asString?.toIntOrNull()
            if (user1 == null || user2 == null || user.id !in listOf(user1, user2) || user1 == user2) {
                return@route json(400, mapOf("success" to false, "message" to "user1 and user2 must be two users, one of them the caller"))
            }
            val key = minOf(user1, user2) to maxOf(user1, user2)
            val id = synchronized(state) { state.conversations.getOrPut(key) { state.conversations.size + 1 } }
            json(200, mapOf("success" to true, "conversationId" to id, "user1" to user1.toString(), "user2" to user2.toString()))
        }

        server.route("GET", "chat/message/(\\d+)") { call ->
            val user = call.user?.id?.toString() ?: return@route unauthorized()
            val list = synchronized(state) {
                state.messages.filter { it.conversationId == call.groups[0] && user in listOf(it.senderId, it.receiverId) }
            }
            json(200, list.map {
                mapOf(
                    "id" to it.id, "conversation_id" to (it.conversationId.toIntOrNull() ?: 0), "sender_id" to it.senderId.toInt(),
                    "message_type" to if (it.transferId != null) "FILE" else "TEXT", "content" to it.content,
                    "created_at" to it.createdAt.toString(), "delivered_at" to it.deliveredAt?.toString(),
                    "seen_at" to it.seenAt?.toString()
                )
            })
        }

        server.route("POST", "chat/upload-temp-file") { call ->
            val user = call.user ?: return@route unauthorized()
            val boundary = call.request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
                ?: return@route json(400, mapOf("success" to false, "message" to "multipart body expected"))
            var fileName: String? = null
            var bytes: ByteArray? = null
            val fields = mutableMapOf<String, String>()
            MultipartReader(Buffer().write(call.body), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                    val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    if (name == "file") { fileName = filename; bytes = part.body.readByteArray() }
                    else fields[name] = part.body.readUtf8()
                }
            }
            val receiverId = fields["receiverId"]
            if (bytes == null || receiverId.isNullOrBlank()) {
                return@route json(400, mapOf("success" to false, "message" to "file and receiverId are required"))
            }
            val file = TempFile(UUID.randomUUID().toString(), fileName ?: "file", bytes!!, user.id.toString(), receiverId,
                System.currentTimeMillis() + ttlMs)
            synchronized(state) { state.tempFiles[file.id] = file }
            timer.schedule(ttlMs) { expire(state, file) }
            json(200, mapOf(
                "success" to true, "transferId" to file.id, "fileName" to file.name, "fileSize" to file.bytes.size,
                "expiresAt" to file.expiresAt, "downloadUrl" to "${server.baseUrl}chat/download-temp-file/${file.id}"
            ))
        }

        server.route("GET", "chat/download-temp-file/([^/]+)") { call ->
            val user = call.user ?: return@route unauthorized()
            val file = synchronized(state) { state.tempFiles[call.groups[0]] }
                ?: return@route json(404, mapOf("success" to false, "message" to "file expired or not found"))
            if (user.id.toString() != file.receiverId) return@route json(403, mapOf("success" to false, "message" to "403 FORBIDDEN"))
            MockResponse().setResponseCode(200).setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(file.bytes))
        }

        server.route("POST", "chat/file-downloaded-ack") { call ->
            val user = call.user ?: return@route unauthorized()
            val id = call.json.get("transferId")?.asString.orEmpty()
            val file = synchronized(state) {
                state.tempFiles[id]?.takeIf { it.receiverId == user.id.toString() }?.also { state.tempFiles.remove(id) }
            } ?: return@route json(404, mapOf("success" to false, "message" to "file expired or not found"))
            json(200, mapOf("success" to true, "message" to "${file.name} removed from the server"))
        }
    }

    /** An expired file that was never downloaded is removed and its receiver told. */
    private fun expire(state: StandInState, file: TempFile) {
        val messageId = synchronized(state) {
            if (state.tempFiles.remove(file.id) == null) return
            state.messages.lastOrNull { it.transferId == file.id }?.id
        }
        state.sendTo(file.receiverId, JsonObject().apply {
            addProperty("type", "file_expired")
            addProperty("transferId", file.id)
            addProperty("messageId", messageId)
        })
    }
}
