/*
 * Keeps one OkHttp WebSocket to the chat server, which carries chat messages, delivery receipts
 * and peer-to-peer call signals as JSON objects tagged by a "type" field. connect() records the
 * user and conversation, then either re-registers on the live socket or closes it and opens a new
 * one. On open, the socket registers, flushes queued signals, starts a 15-second JSON ping loop
 * and fires onReconnected. Incoming frames go through handleIncomingJson, which dispatches by type
 * to the nullable callbacks and, for signals, also to incomingSignals. A failure or close of the
 * current socket schedules a retry after 3 s unless disconnect() set the manual-close flag.
 */
package com.example.vidly.core.network

import android.util.Log
import com.example.vidly.webrtc.SignalingManager
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONException
import org.json.JSONObject

class ChatSocket : SignalingManager {

    /**
     * Set by connect() only when its token is non-blank. createWebSocket reads it on every
     * attempt, including automatic reconnects.
     */
    var authToken: String? = null

    /**
     * The socket currently in use. The listener callbacks compare their own socket against it to
     * ignore events from sockets that connect() has replaced.
     */
    private var socket: WebSocket? = null

    // Client with keep-alive pings and timeouts
    private val client = OkHttpClient.Builder()
        .pingInterval(25, TimeUnit.SECONDS) 
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * SupervisorJob keeps one failed heartbeat or reconnect coroutine from cancelling the other.
     * Dispatchers.IO keeps their waits off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var reconnectJob: Job? = null
    private var heartbeatJob: Job? = null

    /**
     * Sent as senderId in every outgoing frame and as userId in register. connect() compares it
     * with the new userId to decide whether the live socket can be reused.
     */
    override var currentUserId: String = ""
    /**
     * Null until the first connect(). JSONObject.put with a null value removes the key, so frames
     * built before then carry no conversationId.
     */
    private var currentConversationId: String? = null
    /**
     * True from onOpen until the current socket fails or closes, or until connect() replaces the
     * socket. After disconnect() it stays true until onClosed runs.
     */
    var isConnected = false
        private set

    // Manual close flag to prevent unwanted reconnections
    private var isManualClose = false

    /**
     * Arguments are signalType, signalData, senderId and sessionType, in that order. These are the
     * same values that go to incomingSignals.
     */
    override var onSignalReceived: ((String, String, String, String) -> Unit)? = null
    /**
     * Gets senderId, content, messageId and conversationId for incoming "message" frames that have
     * no usable transferId.
     */
    var onGlobalMessageReceived: ((String, String, Int, String) -> Unit)? = null
    var onMessage: ((String, String, Int, String?) -> Unit)? = null
    /**
     * Gets senderId, content, transferId, fileName, fileSize, messageId and conversationId for
     * incoming messages that have a non-blank transferId.
     */
    var onFileMessage: ((String, String, String?, String?, Long?, Int, String?) -> Unit)? = null
    var onMessageAck: ((clientMessageId: String?, localId: String?, serverMessageId: Int) -> Unit)? = null
    /**
     * status is "delivered", "seen" or, after a file_expired frame, "failed".
     */
    var onStatusUpdate: ((messageId: String, status: String) -> Unit)? = null
    var onFileExpired: ((transferId: String, messageId: String) -> Unit)? = null
    var onReconnected: (() -> Unit)? = null

    /**
     * tryEmit never suspends. With no replay, a signal emitted while nothing collects is not kept.
     * Once 10 are buffered for slow collectors, tryEmit returns false and the signal is lost to
     * the flow, although onSignalReceived still got it.
     */
    private val _incomingSignals = MutableSharedFlow<IncomingSignal>(extraBufferCapacity = 10)
    val incomingSignals: SharedFlow<IncomingSignal> = _incomingSignals

    /**
     * Serialized p2p_signal frames that sendSignal could not send, kept in order until the next
     * onOpen.
     */
    private val pendingSignals = Collections.synchronizedList(mutableListOf<String>())

    fun connect(userId: String, conversationId: String, token: String? = null) {
        Log.d("VidlySignaling", "Socket connect requested for user: $userId, conv: $conversationId")

        // Treat blank token as null — do not overwrite a valid token with empty string
        if (!token.isNullOrBlank()) {
            authToken = token
        }

        // Both values are captured before the fields are overwritten, so the reuse check compares
        // against the previous session.
        val wasConnected = this.isConnected
        val sameUser = this.currentUserId == userId
        this.currentUserId = userId
        this.currentConversationId = conversationId
        // Cleared so that a session ended by disconnect() reconnects automatically again after
        // this call.
        this.isManualClose = false

        // If already connected with the SAME user, just ensure registration is sent
        if (sameUser && wasConnected && socket != null) {
            Log.d("VidlyNetwork", "Already connected. Sending register for room: $conversationId")
            // The register frame carries currentConversationId, so re-sending it tells the server
            // about the new conversation without opening a new socket.
            registerUser(socket!!)
            return
        }

        // The pending retry and ping loop are cancelled so they cannot act on the socket being
        // closed. The old socket's later onClosed then sees a different current socket and returns
        // early.
        reconnectJob?.cancel()
        heartbeatJob?.cancel()
        socket?.close(1000, "User change or reconnection")
        socket = null
        isConnected = false

        createWebSocket()
    }

    private fun createWebSocket() {
        // Abort when no auth token is available instead of sending an empty Authorization header.
        val token = authToken
        // On abort, socket stays null, isConnected stays false and no retry is scheduled from
        // here.
        if (token.isNullOrBlank()) {
            Log.e("VidlyNetwork", "WS_CONNECT_ABORTED ❌ | Reason: Authorization token is missing or blank.")
            return
        }
        // For example, "abc" becomes "Bearer abc", while "Bearer abc" is sent unchanged.
        val safeToken = if (token.startsWith("Bearer ")) token else "Bearer $token"

        val request = Request.Builder()
            .url(NetworkConfig.CHAT_WS_URL)
            .addHeader("Authorization", safeToken)
            .build()

        // These callbacks run on OkHttp's own threads, so every callback and flow emission
        // triggered from them runs off the main thread.
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.i("VidlyNetwork", "WS_CONNECTED ✅")
                Log.i("VIDLY_FORENSIC",
                    "stage=WEBSOCKET_CONNECTED user=$currentUserId time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
                // isConnected is set first because the heartbeat loop exits at once when it is
                // false. Register goes before the flush, so queued signals follow the frame that
                // identifies this user and conversation.
                isConnected = true
                registerUser(webSocket)
                sendPendingSignals(webSocket)
                startHeartbeat()
                onReconnected?.invoke()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                Log.d("VidlyNetwork", "RAW INCOMING JSON = $text")
                handleIncomingJson(text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.e("VidlyNetwork", "WS_DISCONNECTED ❌ | Error: ${t.message}")
                Log.i("VIDLY_FORENSIC",
                    "stage=WEBSOCKET_DISCONNECTED user=$currentUserId error=${t.message} time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
                t.printStackTrace()
                // A socket that connect() has already replaced leaves the new one alone and is not
                // reopened beside it.
                if (socket != null && webSocket !== socket) return
                isConnected = false
                stopHeartbeat()
                // Each failure of the current socket replaces any pending retry with a new one, so
                // attempts repeat every RECONNECT_DELAY with no limit until one opens or
                // disconnect() runs.
                if (!isManualClose) scheduleReconnect()
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Log.w("VidlyNetwork", "WS_CLOSED | Code: $code, Reason: $reason")
                Log.i("VIDLY_FORENSIC",
                    "stage=WEBSOCKET_DISCONNECTED user=$currentUserId code=$code reason=$reason time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
                // A socket that connect() has already replaced leaves the new one alone and is not
                // reopened beside it.
                if (socket != null && webSocket !== socket) return
                isConnected = false
                stopHeartbeat()
                if (!isManualClose) scheduleReconnect()
            }
        })
    }

    private fun startHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            // The loop checks isConnected before each wait and again before each send, so the
            // first ping goes out 15 s after open. This application-level ping runs in addition to
            // OkHttp's 25-second protocol ping.
            while (isActive && isConnected) {
                delay(15000) // Send small heartbeat every 15s
                if (isConnected) {
                    try {
                        socket?.let {
                            val ping = JSONObject().put("type", "ping").toString()
                            it.send(ping)
                        }
                    } catch (e: Exception) {
                        Log.e("VidlyNetwork", "Ping failed", e)
                    }
                }
            }
        }
    }

    private fun stopHeartbeat() {
        heartbeatJob?.cancel()
    }

    private fun registerUser(ws: WebSocket) {
        val registerMsg = JSONObject().apply {
            put("type", "register")
            put("userId", currentUserId)
            put("conversationId", currentConversationId)
        }.toString()

        ws.send(registerMsg)
    }

    /**
     * Frames go out in the order they were queued. OkHttp's send returns false once the socket is
     * closing or its outgoing buffer is full. The break leaves that frame and every later one
     * queued for the next onOpen, keeping their order.
     */
    private fun sendPendingSignals(ws: WebSocket) {
        synchronized(pendingSignals) {
            val iterator = pendingSignals.iterator()
            while (iterator.hasNext()) {
                val msg = iterator.next()
                if (ws.send(msg)) {
                    iterator.remove()
                } else {
                    // If send fails, stop and wait for next reconnect
                    break
                }
            }
        }
    }

    /**
     * Malformed JSON throws and ends in the catch below. Frames with an unknown or missing type
     * are ignored.
     */
    private fun handleIncomingJson(text: String) {
        try {
            val jsonObject = JSONObject(text)
            val type = jsonObject.optString("type")
            val senderId = jsonObject.optString("senderId", "")
            val signalData = jsonObject.optString("signalData", "") // Separate signal payload
            val signalType = jsonObject.optString("signalType", "")
            // For example, signalType "offer" with no sessionType becomes "video_call", while
            // signalType "typing" becomes "workspace".
            val sessionType = jsonObject.optString("sessionType", "").let {
                if (it.isEmpty()) {
                    // Fallback logic based on signal sub-type if field is missing
                    if (signalType in listOf("offer", "answer", "ice", "call_ended", "call_rejected")) {
                        "video_call"
                    } else {
                        "workspace"
                    }
                } else it
            }

            when (type) {
                "p2p_signal" -> {
                    // A p2p_signal with no signalType is reported as "ice". Its sessionType was
                    // already derived from the empty string, so it arrives as ("ice", data,
                    // sender, "workspace").
                    val sType = jsonObject.optString("signalType", "ice")
                    Log.d("VidlySignaling", "Incoming Signal: $sType ($sessionType) from $senderId")
                    when (sType) {
                        "offer"  -> Log.i("VIDLY_FORENSIC", "stage=OFFER_RECEIVED user=$currentUserId from=$senderId sessionType=$sessionType conversation=$currentConversationId time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
                        "ice"    -> Log.i("VIDLY_FORENSIC", "stage=ICE_CANDIDATE_RECEIVED user=$currentUserId from=$senderId sessionType=$sessionType conversation=$currentConversationId time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
                        "answer" -> Log.i("VIDLY_FORENSIC", "stage=ANSWER_RECEIVED user=$currentUserId from=$senderId sessionType=$sessionType conversation=$currentConversationId time=${System.currentTimeMillis()} thread=${Thread.currentThread().name}")
                    }
                    onSignalReceived?.invoke(sType, signalData, senderId, sessionType)
                    _incomingSignals.tryEmit(IncomingSignal(sType, signalData, senderId, sessionType))
                }
                "message" -> {
                    // A missing, blank or literal "null" transferId means a plain text message.
                    val transferId = if (jsonObject.has("transferId") && !jsonObject.isNull("transferId"))
                        // The isNull check catches JSON null. takeIf also rejects the
                        // four-character string "null", and the blank check further down catches
                        // "".
                        jsonObject.optString("transferId", null).takeIf { it != "null" }
                    else null
                    val fileName = if (jsonObject.has("fileName") && !jsonObject.isNull("fileName"))
                        jsonObject.optString("fileName", null)
                    else null
                    val fileSize = if (jsonObject.has("fileSize") && !jsonObject.isNull("fileSize"))
                        // optLong gives 0 when the value is present but not numeric.
                        jsonObject.optLong("fileSize")
                    else null
                    val content = jsonObject.optString("content", "")
                    // A missing messageId becomes -1 and a missing conversationId becomes "0".
                    // Both are passed on unchanged.
                    val messageId = jsonObject.optInt("messageId", -1)
                    val conversationId = jsonObject.optString("conversationId", "0")

                    if (transferId != null && !transferId.isBlank()) {
                        onFileMessage?.invoke(senderId, content, transferId, fileName, fileSize, messageId, conversationId)
                    } else {
                        onGlobalMessageReceived?.invoke(senderId, content, messageId, conversationId)
                    }
                }
                "message_ack" -> {
                    val clientMessageId = jsonObject.optString("clientMessageId", "")
                    val localId = jsonObject.optString("localId", "")
                    val serverMessageId = jsonObject.optInt("serverMessageId", -1)
                    // Acks without a positive serverMessageId are dropped. Missing clientMessageId
                    // and localId arrive as empty strings, not null.
                    if (serverMessageId > 0) {
                        onMessageAck?.invoke(clientMessageId, localId, serverMessageId)
                    }
                }
                "delivered", "seen" -> {
                    // optString turns a numeric id into text, so 42 arrives as "42". The frame's
                    // own type is passed on as the status.
                    val messageId = jsonObject.optString("messageId", "")
                    onStatusUpdate?.invoke(messageId, type)
                }
                "call_ended" -> {
                    // A top-level call_ended frame reaches only the flow, not onSignalReceived. It
                    // carries empty data and a fixed "video_call" session type.
                    _incomingSignals.tryEmit(IncomingSignal("call_ended", "", senderId, "video_call"))
                }
                "file_expired" -> {
                    val transferId = jsonObject.optString("transferId", "")
                    val messageId  = jsonObject.optString("messageId", "")
                    onFileExpired?.invoke(transferId, messageId)
                    // An expired file also marks its message "failed" through the status callback.
                    onStatusUpdate?.invoke(messageId, "failed")
                }
            }
        } catch (e: Exception) {
            Log.e("VidlyNetwork", "Parsing error", e)
        }
    }

    override fun sendSignal(type: String, data: String, targetUserId: String, sessionType: String) {
        val msg = JSONObject().apply {
            put("type", "p2p_signal")
            // Video calls always send "0". Other sessions send the current conversation, or "0"
            // when it is null or blank. For example, a "workspace" signal with conversation "12"
            // sends "12".
            put("conversationId", if (sessionType == "video_call") "0" else (currentConversationId?.takeIf { it.isNotBlank() } ?: "0"))
            put("senderId", currentUserId)
            put("receiverId", targetUserId)
            put("signalType", type)
            put("signalData", data) // Sending in separate field
            put("sessionType", sessionType)
        }.toString()

        Log.d("VidlyNetwork", "RAW OUTGOING JSON = $msg")

        // A frame is queued when the socket is not open or when send returns false. The queue is
        // flushed on the next onOpen, so signals survive a reconnect.
        if (isConnected && socket?.send(msg) == true) {
            Log.d("VidlySignaling", "Sent: $type ($sessionType)")
        } else {
            pendingSignals.add(msg)
        }
    }

    @Throws(JSONException::class)
    fun sendMessage(receiverId: String, content: String, localId: String, messageId: Int, clientMessageId: String? = null) {
        val msg = JSONObject().apply {
            put("type", "message")
            put("conversationId", currentConversationId)
            put("senderId", currentUserId)
            put("receiverId", receiverId)
            put("content", content)
            put("localId", localId)
            put("messageId", messageId)
            // Optional id that lets an incoming message_ack be matched to this send.
            if (!clientMessageId.isNullOrBlank()) put("clientMessageId", clientMessageId)
        }.toString()
        // The send result is not checked and nothing is queued. Confirmation comes later as a
        // message_ack carrying serverMessageId.
        socket?.send(msg)
    }

    @Throws(JSONException::class)
    fun sendFileMessage(
        receiverId: String,
        content: String,
        transferId: String,
        fileName: String,
        fileSize: Long,
        localId: String,
        messageId: Int,
        clientMessageId: String? = null
    ) {
        // This builds the same frame as sendMessage plus transferId, fileName and fileSize. A
        // receiver routes it to onFileMessage because transferId is non-blank.
        val msg = JSONObject().apply {
            put("type", "message")
            put("conversationId", currentConversationId)
            put("senderId", currentUserId)
            put("receiverId", receiverId)
            put("content", content)
            put("transferId", transferId)
            put("fileName", fileName)
            put("fileSize", fileSize)
            put("localId", localId)
            put("messageId", messageId)
            if (!clientMessageId.isNullOrBlank()) put("clientMessageId", clientMessageId)
        }.toString()
        socket?.send(msg)
    }

    fun sendDelivered(receiverId: String, messageId: Int) {
        // Ids of 0 or below, such as the -1 used for a missing messageId, are not reported.
        if (messageId <= 0) return
        val msg = JSONObject().apply {
            put("type", "delivered")
            put("conversationId", currentConversationId)
            put("senderId", currentUserId)
            put("receiverId", receiverId)
            put("messageId", messageId)
        }.toString()
        socket?.send(msg)
    }

    fun sendSeen(receiverId: String, messageId: Int) {
        // This uses the same positive-id rule and frame layout as sendDelivered, except the type
        // is "seen".
        if (messageId <= 0) return
        val msg = JSONObject().apply {
            put("type", "seen")
            put("conversationId", currentConversationId)
            put("senderId", currentUserId)
            put("receiverId", receiverId)
            put("messageId", messageId)
        }.toString()
        socket?.send(msg)
    }

    private fun scheduleReconnect() {
        reconnectJob?.cancel()
        // Only one retry is ever pending. Cancelling the job during the delay stops
        // createWebSocket from running.
        reconnectJob = scope.launch {
            delay(RECONNECT_DELAY)
            createWebSocket()
        }
    }

    fun disconnect() {
        // Set before close() so the resulting onClosed does not schedule a reconnect. isConnected
        // stays true until that callback runs. A reconnect already scheduled is cancelled too.
        isManualClose = true
        reconnectJob?.cancel()
        socket?.close(1000, "User logout")
        // With socket null, the closed socket's onClosed gets past the replaced-socket check and
        // reaches the isManualClose test, which stops the reconnect.
        socket = null
    }

    companion object {
        private const val TAG = "VidlyNetwork"
        private const val HEARTBEAT_INTERVAL = 15000L
        /**
         * The wait in milliseconds that scheduleReconnect uses before each new connection attempt.
         */
        private const val RECONNECT_DELAY = 3000L
    }
}
