/*
 * Drives the chat feature end to end under Robolectric, against a backend whose state the test
 * reads directly. Each test signs in a local user and then either opens MainActivity through
 * Compose or calls ChatViewModel and ChatRepository itself. A Peer plays the other side over a
 * real WebSocket and HTTP. Assertions look at three places: the Compose semantics tree, the Room
 * DAO of ChatDatabase, and backend.state. Reads of backend.state that can race with server threads
 * go under synchronized(backend.state). Ordering between socket frames, database writes and
 * recomposition is handled by polling with a 10 second limit, not by fixed sleeps.
 */
package com.example.vidly

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.ai.AiHistoryManager
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.core.security.VidlySecurePreferences
import com.example.vidly.features.chat.ChatDataSource
import com.example.vidly.features.chat.ChatRepository
import com.example.vidly.features.chat.ChatViewModel
import com.example.vidly.features.chat.MessageSendStatus
import com.example.vidly.features.chat.data.storage.ChatDatabase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast
import vidly.stubs.StandInUser

/** The other user of a chat: a plain WebSocket client (and REST caller) of the stand-in. */
private class Peer(phone: String, name: String) {
    /**
     * Both user and token come from the Pair returned by backend.state.signIn. The name is set
     * afterwards so that the contact cursor and chat list can show it.
     */
    val user: StandInUser
    val token: String
    /**
     * One client per Peer, shared by the socket and every REST call.
     */
    private val http = OkHttpClient()
    /**
     * Frames are parsed on OkHttp's listener thread and consumed by next() on the test thread, so
     * the queue is the hand-off between the two threads.
     */
    private val received = LinkedBlockingQueue<JsonObject>()

    init {
        backend.state.signIn(phone).let { user = it.first; token = it.second }
        user.name = name
        // Opening is asynchronous and registration only happens in onOpen. Callers therefore wait
        // with online(...) before relying on frames reaching this peer.
        http.newWebSocket(Request.Builder().url(backend.chatUrl).header("Authorization", "Bearer $token").build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
                    // Registers under the user id, which is the key that online() later looks for
                    // in backend.state.sockets.
                    webSocket.send("""{"type":"register","userId":"${user.id}"}""")
                }
                override fun onMessage(webSocket: WebSocket, text: String) {
                    received += JsonParser.parseString(text).asJsonObject
                }
            }).also { ws = it }
    }
    lateinit var ws: WebSocket

    /** The next socket message of this type (others before it are skipped). */
    fun next(type: String): JsonObject =
        generateSequence { received.poll(10, TimeUnit.SECONDS) ?: error("no $type") }.first { it["type"].asString == type }

    /**
     * Issues a GET when body is null and a POST otherwise, always with the bearer token. It
     * returns the raw response text.
     */
    fun call(path: String, body: RequestBody? = null): String = http.newCall(
        Request.Builder().url(backend.baseUrl + path).header("Authorization", "Bearer $token")
            .apply { if (body != null) post(body) }.build()
    ).execute().body!!.string()

    /**
     * Asks the backend for the conversation of the two users and returns only its conversationId.
     * Tests use it when they need the id before any message exists.
     */
    fun conversationWith(other: StandInUser): String = JsonParser.parseString(call("chat/conversation",
        """{"user1":"${user.id}","user2":"${other.id}"}""".toRequestBody("application/json".toMediaType()))
    ).asJsonObject["conversationId"].asString

    /**
     * The text is pasted into the JSON without escaping, so it must not contain quotes or
     * backslashes.
     */
    fun sendText(to: StandInUser, conversationId: String, text: String) =
        ws.send("""{"type":"message","conversationId":"$conversationId","receiverId":"${to.id}","content":"$text","localId":"1","messageId":-1}""")

    /** Uploads a file for the other user and tells them over the socket, as the app does. */
    fun sendFile(to: StandInUser, conversationId: String, name: String, bytes: ByteArray): String {
        // The upload must come first, because the socket announcement carries the transferId that
        // only the upload response returns. For example, three bytes named "photo.png" produce an
        // announcement with fileName "photo.png" and fileSize 3.
        val transferId = JsonParser.parseString(call("chat/upload-temp-file", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", name, bytes.toRequestBody())
            .addFormDataPart("receiverId", to.id.toString()).addFormDataPart("conversationId", conversationId).build())
        ).asJsonObject["transferId"].asString
        ws.send("""{"type":"message","conversationId":"$conversationId","receiverId":"${to.id}","content":"[فایل: $name]",""" +
            """"localId":"2","messageId":-1,"transferId":"$transferId","fileName":"$name","fileSize":${bytes.size}}""")
        return transferId
    }
}

/**
 * The compose rule is empty, so no activity starts with it. Each test seeds users, contacts or
 * files first and then launches MainActivity itself.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * This is a getter, so every use asks ChatDatabase.getDatabase again instead of keeping a
     * reference.
     */
    private val dao get() = ChatDatabase.getDatabase(context).chatMessageDao()

    /**
     * hasText matches the whole text by default, so a longer label that merely contains the text
     * does not count.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitUntil(check: () -> Boolean) = compose.waitUntil(10_000, check)

    /**
     * The wait succeeds only when every given id is a key of backend.state.sockets. The check runs
     * under the lock on backend.state.
     */
    private fun online(vararg users: StandInUser) =
        waitUntil { synchronized(backend.state) { users.all { backend.state.sockets.containsKey(it.id.toString()) } } }

    /** Dashboard → chats → new chat → the peer among the phone's contacts → the chat room. */
    private fun openRoomWith(me: StandInUser, peer: Peer): ActivityScenario<MainActivity> {
        // With READ_CONTACTS granted and this one-row cursor at Phone.CONTENT_URI, the new-chat
        // contact list holds exactly the peer.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        shadowOf(context.contentResolver).setCursor(Phone.CONTENT_URI, RoboCursor().apply {
            setColumnNames(listOf(Phone.DISPLAY_NAME, Phone.NUMBER))
            setResults(arrayOf(arrayOf<Any>(peer.user.name!!, peer.user.phone)))
        })
        val scenario = launchApp()
        compose.onNodeWithText("گفتگوها").performClick()
        compose.onNodeWithContentDescription("شروع گفتگوی جدید").performClick()
        // Contacts load asynchronously, so the test waits for the peer's name before clicking it.
        waitForText(peer.user.name!!)
        compose.onNodeWithText(peer.user.name!!).performClick()
        waitForText("گفتگو با مخاطب")
        // The method returns only once both users are registered, so callers may send at once.
        online(me, peer.user)
        return scenario
    }

    @Test
    fun contactStartsChatAndMessagesReachTheOtherUserWithReceipts() {
        val me = storeSignedInUser("09122000001")
        val peer = Peer("09122000002", "Bahar")
        openRoomWith(me, peer)

        compose.onNode(hasSetTextAction()).performTextInput("سلام بهار")
        compose.onNodeWithContentDescription("ارسال").performClick()
        // next skips any other frame types that arrive first, and fails after 10 seconds without a
        // message frame.
        val sent = peer.next("message")
        assertEquals("سلام بهار", sent["content"].asString)
        assertEquals(me.id.toString(), sent["senderId"].asString)
        val conversationId = sent["conversationId"].asString
        // The backend keys conversations by the (me, peer) id pair, so this shows the app created
        // the conversation for exactly these two users.
        assertEquals(conversationId, backend.state.conversations[me.id to peer.user.id].toString())
        waitForText("✓")

        // the peer's seen comes back to the sender's row
        peer.ws.send("""{"type":"seen","messageId":${sent["messageId"].asInt}}""")
        // Polls the DAO row matched by serverMessageId until its status reaches "READ" from the
        // peer's seen frame.
        waitUntil { runBlocking { dao.findByServerMessageId(sent["messageId"].asInt)?.status } == "READ" }

        // the peer answers: the open room shows it, and delivered and seen go back to the peer
        peer.sendText(me, conversationId, "درود")
        waitForText("درود")
        // next consumes frames in arrival order. If "seen" arrived before "delivered",
        // next("delivered") would discard it and the later next("seen") would time out. These
        // lines therefore also check the order of the two frames.
        val id = peer.next("message_ack")["serverMessageId"].asInt
        assertEquals(id, peer.next("delivered")["messageId"].asInt)
        assertEquals(id, peer.next("seen")["messageId"].asInt)
        // single fails unless exactly one backend message has this id.
        assertNotNull(backend.state.messages.single { it.id == id }.seenAt)
    }

    @Test
    fun chatListShowsIncomingConversationAndDeleteForMeRemovesTheMessage() {
        val me = storeSignedInUser("09122000011")
        val peer = Peer("09122000012", "Kian")
        val scenario = launchApp()
        // Both sides must be registered so that the peer's message reaches the running app live.
        online(me, peer.user)
        peer.sendText(me, peer.conversationWith(me), "سلام از کیان")

        compose.onNodeWithText("گفتگوها").performClick()
        waitForText("Kian")
        compose.onNodeWithText("سلام از کیان").assertExists()
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithText("Kian").performClick()
        // first() takes the current emission and single() requires exactly one conversation. Its
        // last message turns "READ" once the room is opened.
        waitUntil { runBlocking { dao.getAllLastMessages().first().single().status } == "READ" }

        // read once, the conversation is no longer unread
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The unread count of 1 must vanish from the list after returning from the room.
        waitUntil { compose.onAllNodes(hasText("1")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Kian").performClick()
        waitForText("سلام از کیان")
        compose.onNodeWithText("سلام از کیان").performTouchInput { longClick() }
        compose.onNodeWithText("حذف برای من").performClick()
        waitUntil { compose.onAllNodes(hasText("سلام از کیان")).fetchSemanticsNodes().isEmpty() }
        // Deleting the only message for this user leaves no last message at all, so the list is
        // empty.
        assertEquals(emptyList<Any>(), runBlocking { dao.getAllLastMessages().first() })
    }

    @Test
    fun filesGoThroughTheServerBothWays() {
        val me = storeSignedInUser("09122000021")
        val peer = Peer("09122000022", "Sina")
        val file = File(context.cacheDir, "report.txt").apply { writeText("گزارش ماهانه") }
        val uri = Uri.fromFile(file)
        // The cursor registered for this uri supplies the name and size that the app reads through
        // OpenableColumns.
        shadowOf(context.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            setResults(arrayOf(arrayOf<Any>("report.txt", file.length())))
        })
        val scenario = openRoomWith(me, peer)

        // attach → the picker's file is uploaded and announced to the peer, who downloads it
        compose.onNodeWithContentDescription("ارسال فایل").performClick()
        // The attach click started an activity for result. Answering it with RESULT_OK and the uri
        // acts as the picker.
        scenario.onActivity {
            val shadow = shadowOf(it)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        val announced = peer.next("message")
        assertEquals("report.txt", announced["fileName"].asString)
        // The peer downloads by transferId and gets back the exact text written to the file.
        assertEquals("گزارش ماهانه", peer.call("chat/download-temp-file/${announced["transferId"].asString}"))
        waitForText("report.txt")

        // the peer's file is downloaded automatically, saved to Downloads, and acknowledged to the server
        val transferId = peer.sendFile(me, announced["conversationId"].asString, "photo.png", byteArrayOf(1, 2, 3))
        waitForText("photo.png")
        // The transferId disappears from backend.state.tempFiles once the app has acknowledged the
        // download.
        waitUntil { synchronized(backend.state) { !backend.state.tempFiles.containsKey(transferId) } }
        val downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        // Finds the saved row by display name in MediaStore Downloads. The result of moveToFirst
        // is ignored, so a missing row makes getLong throw.
        val id = context.contentResolver.query(downloads, arrayOf(MediaStore.MediaColumns._ID),
            "${MediaStore.MediaColumns.DISPLAY_NAME}=?", arrayOf("photo.png"), null)!!.use { it.moveToFirst(); it.getLong(0) }
        val saved = context.contentResolver.openInputStream(ContentUris.withAppendedId(downloads, id))!!.use { it.readBytes() }
        assertEquals(listOf<Byte>(1, 2, 3), saved.toList())
        // The main looper is idled on each poll so that a toast posted to it can actually be
        // shown.
        waitUntil { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("فایل با موفقیت در پوشه Downloads ذخیره شد", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileNotDownloadedBeforeItExpiresIsMarkedFailed() {
        val me = storeSignedInUser("09122000031")
        val peer = Peer("09122000032", "Dara")
        // With auto-download off, the file stays on the backend until it expires.
        VidlySecurePreferences(context).setAutoDownloadEnabled(false)
        openRoomWith(me, peer)
        // The TTL is shortened to 1500 ms only around this one upload. Clearing it in finally
        // keeps it out of other tests even if sending throws.
        System.setProperty("vidly.stub.tempFileTtlMs", "1500")
        try {
            val conversationId = peer.conversationWith(me)
            peer.sendFile(me, conversationId, "old.pdf", byteArrayOf(9))
        } finally {
            System.clearProperty("vidly.stub.tempFileTtlMs")
        }
        waitForText("old.pdf")
        waitForText("ارسال ناموفق — نیاز به تلاش دوباره ↻")
    }

    @Test
    fun offlineMessageStaysSendingUntilRetriedAndMissedMessagesSyncFromHistory() {
        val me = storeSignedInUser("09122000041")
        val peer = Peer("09122000042", "Nima")
        // A second signIn for the same phone supplies the token that ChatSocketManager.connect
        // needs.
        val token = backend.state.signIn(me.phone).second
        online(peer.user)
        val conversationId = peer.conversationWith(me)
        // me is not connected yet, so this message exists only on the backend.
        peer.sendText(me, conversationId, "وقتی نبودی")

        // opening the room connects, and the message sent while offline comes from the history
        ChatSocketManager.connect(me.id.toString(), "0", token)
        val viewModel = ChatViewModel.Factory(context).create(ChatViewModel::class.java)
        viewModel.initChat(me.id.toString(), peer.user.id.toString(), conversationId, context)
        online(me)
        // The message can only have arrived through history, since it was sent before me
        // connected.
        waitUntil { viewModel.messages.value.any { it.text == "وقتی نبودی" } }

        ChatSocketManager.socket.disconnect()
        // The send below must happen after the backend has dropped me's socket.
        waitUntil { !backend.state.sockets.containsKey(me.id.toString()) }
        viewModel.sendMessage("آفلاین")
        waitUntil { viewModel.messages.value.any { it.text == "آفلاین" } }
        // Half a second gives any send attempt time to run before the status and the backend are
        // checked.
        Thread.sleep(500)
        val pending = viewModel.messages.value.single { it.text == "آفلاین" }
        assertEquals(MessageSendStatus.SENDING, pending.sendStatus)
        assertFalse(backend.state.messages.any { it.content == "آفلاین" })

        ChatSocketManager.connect(me.id.toString(), conversationId, token)
        online(me)
        viewModel.retryMessage(pending)
        assertEquals("آفلاین", peer.next("message")["content"].asString)
        waitUntil { viewModel.messages.value.single { it.text == "آفلاین" }.sendStatus == MessageSendStatus.SENT }
        // Reconnecting and retrying must not store the history message a second time.
        assertEquals(1, viewModel.messages.value.count { it.text == "وقتی نبودی" })
    }

    @Test
    fun historySyncsAndADeliveryRunningAtOnceStoreAMessageOnce() {
        val me = storeSignedInUser("09122000043")
        val peer = Peer("09122000044", "Omid")
        val token = backend.state.signIn(me.phone).second
        val conversationId = peer.conversationWith(me)
        peer.sendText(me, conversationId, "یک بار")
        // The server id is read under the lock after the message is known to be stored.
        waitUntil { synchronized(backend.state) { backend.state.messages.any { it.content == "یک بار" } } }
        val serverId = synchronized(backend.state) { backend.state.messages.single { it.content == "یک بار" }.id }

        val repository = ChatRepository(ChatDataSource(dao))
        // Four history syncs and one live save race on Dispatchers.IO for the same server message.
        // awaitAll waits for all five.
        runBlocking {
            (List(4) { async(Dispatchers.IO) { repository.fetchAndSyncHistory("Bearer $token", conversationId, peer.user.id.toString()) } } +
                async(Dispatchers.IO) { repository.saveIncomingMessage(conversationId, peer.user.id.toString(), "یک بار", serverId) }).awaitAll()
        }
        // Exactly one row may carry this serverMessageId, however the five calls interleave.
        assertEquals(1, runBlocking { dao.getMessages(conversationId.toInt()).first() }.count { it.serverMessageId == serverId })
    }

    @Test
    fun aiChatShowsTheReplyAndKeepsTheConversation() {
        storeSignedInUser("09122000051")
        launchApp()
        compose.onNodeWithText("گفتگو با هوش مصنوعی").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("یک جمله درباره دریا بگو")
        // The send control is taken as the last clickable node that is a sibling of the text
        // field.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction())).onLast().performClick()
        // The history reaches two entries, the prompt and then the reply, so index 1 is the reply.
        waitUntil { AiHistoryManager(context).getHistory().size == 2 }
        val reply = AiHistoryManager(context).getHistory()[1]
        // the stand-in's model answers from the prompt it got
        assertFalse(reply.isUser)
        assertTrue(reply.text.contains("«یک جمله درباره دریا بگو»"))
        waitForText(reply.text)
    }
}
