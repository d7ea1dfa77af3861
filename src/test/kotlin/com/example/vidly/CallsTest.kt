/*
 * Runs calls and the shared workspace end to end under Robolectric. The app talks to the
 * in-process backend while CallPeer plays the other user. CallPeer is either a raw WebSocket
 * client of the chat relay or a phone running the app's own WebRtcManager. Everything that reaches
 * the peer is queued and read in order with next, so tests check what arrived at the other end.
 * The app side is checked through the Compose tree, notifications, AudioManager and the
 * workspace's Room table. Each test signs in new phone numbers, and tearDown closes activities,
 * the socket and the databases.
 */
package com.example.vidly

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.features.workspace.data.storage.WorkspaceDatabase
import com.example.vidly.core.network.ChatSocket
import com.example.vidly.features.file_transfer.FileTransferManager
import com.example.vidly.webrtc.IceManager
import com.example.vidly.webrtc.WebRtcManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast
import vidly.stubs.StandInUser

/**
 * The other side of a call: a plain WebSocket client of the stand-in's chat relay, or [onPhone] the
 * peer's phone, whose signals reach the app's own call engine (WebRtcManager over a ChatSocket).
 */
class CallPeer(phone: String, name: String, onPhone: Boolean = false) {
    val user: StandInUser
    /**
     * Every JSON message from the relay, and every text on the phone's ws_control channel, lands
     * here. next() consumes the queue in arrival order and drops whatever does not match.
     */
    private val received = LinkedBlockingQueue<JsonObject>()
    val ws: WebSocket
    val rtc: WebRtcManager?

    init {
        // The peer signs in at the backend and uses its token for the relay socket; its name is
        // set so the app has something to show in the chat list.
        val (u, token) = backend.state.signIn(phone)
        user = u.also { it.name = name }
        ws = OkHttpClient().newWebSocket(Request.Builder().url(backend.chatUrl).header("Authorization", "Bearer $token").build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
                    // A plain client registers its user id as soon as the socket opens; the phone
                    // variant skips this and connects its own ChatSocket below.
                    if (!onPhone) webSocket.send("""{"type":"register","userId":"${user.id}"}""")
                }
                override fun onMessage(webSocket: WebSocket, text: String) {
                    received += JsonParser.parseString(text).asJsonObject
                }
            })
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Only a phone peer gets a WebRtcManager, built on its own ChatSocket and an IO scope with
        // a SupervisorJob, so one failing job does not cancel the rest. For any other peer rtc is
        // null, so command() and every rtc!! are only for onPhone peers.
        rtc = if (!onPhone) null else WebRtcManager(context, ChatSocket().apply { connect(user.id.toString(), "", token) },
            IceManager(context), CoroutineScope(Dispatchers.IO + SupervisorJob()))
        // the workspace's commands that reach the peer's phone
        rtc?.getDataChannelManager("ws_control")?.onTextMessage = { received += JsonParser.parseString(it).asJsonObject }
    }

    /**
     * Sends a p2p_signal through the relay. signalData travels as a string field rather than
     * nested JSON, and sessionType defaults to a video call.
     */
    fun signal(to: StandInUser, type: String, data: String = "{}", sessionType: String = "video_call") =
        ws.send(JsonObject().apply {
            addProperty("type", "p2p_signal"); addProperty("receiverId", to.id.toString())
            addProperty("signalType", type); addProperty("signalData", data); addProperty("sessionType", sessionType)
        }.toString())

    /**
     * conversationId and text are put into the JSON exactly as given, so they must contain no
     * quote or backslash.
     */
    fun say(to: StandInUser, conversationId: String, text: String) = ws.send(
        """{"type":"message","conversationId":"$conversationId","receiverId":"${to.id}","content":"$text","localId":"1","messageId":-1}""")

    /** The next p2p signal of this type (others before it are skipped). */
    fun nextSignal(type: String): JsonObject = next("p2p_signal") { it["signalType"].asString == type }

    /** The next message or workspace command of this type that passes [check]. */
    fun next(type: String, check: (JsonObject) -> Boolean = { true }): JsonObject =
        generateSequence { received.poll(10, TimeUnit.SECONDS) ?: error("no $type") }.first { it["type"].asString == type && check(it) }

    /** A workspace command from the peer's phone. */
    fun command(type: String, payload: String = "") = assertTrue(rtc!!.getDataChannelManager("ws_control")!!
        .sendText(JsonObject().apply { addProperty("type", type); addProperty("payload", payload) }.toString()))
}

/**
 * Returns the SHA-256 digest as lowercase hex, two digits per byte, so two byte arrays give the
 * same string exactly when their digests match.
 */
private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * These are getters, so each use reads the current shadow and the current database instance,
     * which closeApp drops between tests.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val workspace get() = WorkspaceDatabase.getDatabase(context).workspaceDao()

    /**
     * Waits up to 10 seconds for a node whose text equals this one exactly.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitUntil(check: () -> Boolean) = compose.waitUntil(10_000, check)

    /**
     * Reads the backend's socket map while holding the lock on backend.state, and passes once each
     * given user holds a relay socket.
     */
    private fun online(vararg users: StandInUser) =
        waitUntil { synchronized(backend.state) { users.all { backend.state.sockets.containsKey(it.id.toString()) } } }

    /** Signed in, the peer has written: dashboard → chats → the peer's conversation. */
    private fun openRoom(me: StandInUser, peer: CallPeer, conversationId: String): ActivityScenario<MainActivity> {
        // The peer writes only once both users are online, so its message reaches the app live
        // before the chat list is opened.
        val scenario = launchApp()
        online(me, peer.user)
        peer.say(me, conversationId, "سلام")
        compose.onNodeWithText("گفتگوها").performClick()
        waitForText(peer.user.name!!)
        compose.onNodeWithText(peer.user.name!!).performClick()
        waitForText("سلام")
        return scenario
    }

    @Test
    fun incomingVideoCallOpensTheCallScreenAndRejectOrCallEndedClosesIt() {
        // Sets up androidx.startup's InitializationProvider so that its initializers run in this
        // test.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val me = storeSignedInUser("09123000001")
        val peer = CallPeer("09123000002", "Roya")
        launchApp()
        online(me, peer.user)

        // a workspace offer doesn't ring; the message after it shows the app has handled it
        peer.signal(me, "offer", "v=0", sessionType = "workspace")
        // A workspace offer has no visible effect, so a chat message sent after it serves as a
        // marker. Once the marker shows, the offer before it has been handled without the ringing
        // screen appearing.
        peer.say(me, "9001", "بعد از پیشنهاد")
        compose.onNodeWithText("گفتگوها").performClick()
        waitForText("بعد از پیشنهاد")
        compose.onNodeWithText("بعد از پیشنهاد").assertExists()

        // a video-call offer in the foreground opens the ringing screen, without a notification
        peer.signal(me, "offer", "v=0")
        waitForText("تماس تصویری ورودی")
        compose.onNodeWithText("آیدی: ${peer.user.id}").assertExists()
        // With the app in the foreground the call is announced only on screen, so the notification
        // list must stay empty.
        assertEquals(emptyList<Notification>(), notifications.allNotifications)
        compose.onNodeWithContentDescription("رد تماس").performClick()
        // Rejecting the call sends call_rejected back to the caller with empty JSON as its data.
        assertEquals("{}", peer.nextSignal("call_rejected")["signalData"].asString)
        waitForText("بعد از پیشنهاد")

        // the caller hangs up before the answer: the screen closes
        peer.signal(me, "offer", "v=0")
        waitForText("تماس تصویری ورودی")
        // A call_ended that arrives before any answer must dismiss the ringing screen and return
        // to the chat list.
        peer.signal(me, "call_ended")
        waitForText("بعد از پیشنهاد")
    }

    @Test
    fun offerWhileTheAppIsInTheBackgroundShowsTheCallNotification() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val me = storeSignedInUser("09123000011")
        val peer = CallPeer("09123000012", "Saba")
        val scenario = launchApp()
        online(me, peer.user)
        // Moving to CREATED stops the activity but keeps it alive; idling the main looper lets the
        // stop be handled before the offer arrives.
        scenario.moveToState(Lifecycle.State.CREATED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        peer.signal(me, "offer", "v=0")
        // The main looper is idled on each poll so that the notification posted by the signal
        // handler gets to run.
        waitUntil { shadowOf(Looper.getMainLooper()).idle(); notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("تماس تصویری ورودی", notification.extras.getString(Notification.EXTRA_TITLE))
        // The notification's tap intent carries the caller's id under incoming_call_user_id.
        assertEquals(peer.user.id.toString(), shadowOf(notification.contentIntent).savedIntent.getStringExtra("incoming_call_user_id"))

        // back in the app, the call screen is waiting and the notification is gone
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("تماس تصویری ورودی")
        waitUntil { notifications.allNotifications.isEmpty() }
    }

    @Test
    fun outgoingCallFromTheChatRoomConnectsToThePeerUntilHangingUp() {
        val me = storeSignedInUser("09123000021")
        val peer = CallPeer("09123000022", "Bita", onPhone = true)
        openRoom(me, peer, "9021")

        // before the camera and microphone are granted: the call screen, its audio controls, hang up
        compose.onNodeWithContentDescription("Call").performClick()
        waitForText("در حال برقراری تماس تصویری...")
        val audio = context.getSystemService(AudioManager::class.java)!!
        // The first three clickable nodes are taken to be, in order, mute, speaker and hang-up;
        // the assertion after two clicks checks that both toggles reached AudioManager.
        val controls = compose.onAllNodes(hasClickAction())
        controls[0].performClick()
        controls[1].performClick()
        assertTrue(audio.isMicrophoneMute && audio.isSpeakerphoneOn)
        // Hanging up before the permissions are granted returns to the chat room.
        controls[2].performClick()
        waitForText("سلام")

        // granted: the offer reaches the peer's phone, which accepts without a camera; each end gets the other's video
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        compose.onNodeWithContentDescription("Call").performClick()
        // connectionGeneration above zero shows the offer has reached the peer's engine. Only then
        // does the peer start its media, on an IO coroutine because startLocalMedia suspends.
        waitUntil { peer.rtc!!.connectionGeneration > 0 }
        CoroutineScope(Dispatchers.IO).launch { peer.rtc!!.startLocalMedia(null) }
        // The connecting text disappearing is the app's sign that the call is up.
        waitUntil { compose.onAllNodes(hasText("در حال برقراری تماس تصویری...")).fetchSemanticsNodes().isEmpty() }
        assertTrue(peer.rtc!!.remoteVideoTrack != null)

        // hanging up ends the peer's session
        compose.onAllNodes(hasClickAction())[2].performClick()
        waitForText("سلام")
        waitUntil { peer.rtc!!.remoteVideoTrack == null }
    }

    @Test
    fun workspaceCommandsTravelOnTheControlChannelAndLandInTheTable() {
        val me = storeSignedInUser("09123000031")
        val peer = CallPeer("09123000032", "Nava", onPhone = true)
        openRoom(me, peer, "9031")
        compose.onNodeWithContentDescription("فضای کاری مشترک").performClick()
        waitForText("فضای کاری مشترک")

        // the channel opens: the app asks for the peer's items, which land in the table and on screen
        peer.next("REQUEST_WORKSPACE_SYNC")
        // The sync response payload is a JSON array of items; x and y arrive as plain numbers and
        // are stored as floats, so 40 becomes 40f.
        peer.command("WORKSPACE_SYNC_RESPONSE", """[{"id":"n1","ownerId":"${peer.user.id}","type":"NOTE","data":"ایده‌ها","x":40,"y":80}]""")
        waitForText("ایده‌ها")
        // Each call reads the table afresh, taking the first emission of the flow for the chat
        // keyed by the peer's user id.
        val rows = { runBlocking { workspace.getItemsForChat(peer.user.id.toString()).first() } }
        assertEquals(40f, rows().single().x)

        peer.command("ADD_ITEM", """{"id":"n2","ownerId":"${peer.user.id}","type":"NOTE","data":"فهرست خرید"}""")
        waitForText("فهرست خرید")
        peer.command("MOVE_ITEM", """{"id":"n2","x":120,"y":300}""")
        waitUntil { rows().any { it.id == "n2" && it.x == 120f && it.y == 300f } }
        // REMOVE_ITEM's payload is the bare item id, not JSON.
        peer.command("REMOVE_ITEM", "n1")
        waitUntil { rows().map { it.id } == listOf("n2") }
        waitUntil { compose.onAllNodes(hasText("ایده‌ها")).fetchSemanticsNodes().isEmpty() }

        // the peer asks for this side's items
        peer.command("REQUEST_WORKSPACE_SYNC")
        // The payload is itself a JSON string holding the array, so it is parsed a second time.
        val items = JsonParser.parseString(peer.next("WORKSPACE_SYNC_RESPONSE")["payload"].asString).asJsonArray
        assertEquals("n2", items.single().asJsonObject["id"].asString)
        // y comes back as the number 300.0 from the stored 300f.
        assertEquals(300.0, items.single().asJsonObject["y"].asDouble, 0.0)
    }

    @Test
    fun workspaceFilesGoOverTheDataChannelWithTheirChecksum() {
        val me = storeSignedInUser("09123000041")
        val peer = CallPeer("09123000042", "Kaveh", onPhone = true)
        // the peer's phone sends and receives files with the app's own FileTransferManager
        val files = FileTransferManager(peer.rtc!!.getDataChannelManager("ws_data")!!)
        val got = ByteArrayOutputStream()
        val done = LinkedBlockingQueue<String>()
        // Received bytes go into memory, and done gets the file name once the transfer completes.
        files.onReceiverStart = { _, _ -> files.setReceiverStream(got) }
        files.onReceiverComplete = { done += it }
        // Byte i holds i mod 251, a repeating pattern, so a chunk that is lost or misplaced
        // changes the content.
        val file = File(context.cacheDir, "notes.txt").apply { writeBytes(ByteArray(100_000) { (it % 251).toByte() }) }
        val uri = Uri.fromFile(file)
        // The shadow resolver answers the app's query for this Uri with a cursor holding the
        // file's display name and size.
        shadowOf(context.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            setResults(arrayOf(arrayOf<Any>("notes.txt", file.length())))
        })
        val scenario = openRoom(me, peer, "9041")
        compose.onNodeWithContentDescription("فضای کاری مشترک").performClick()
        waitForText("فضای کاری مشترک")

        // a picked file is announced on ws_control and reaches the peer whole on ws_data
        peer.next("REQUEST_WORKSPACE_SYNC")
        compose.onNodeWithContentDescription("افزودن فایل").performClick()
        // The picker started by the add button is answered with the file's Uri and RESULT_OK, as
        // the system picker would do.
        scenario.onActivity {
            val shadow = shadowOf(it)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        val added = JsonParser.parseString(peer.next("ADD_ITEM")["payload"].asString).asJsonObject
        assertEquals("notes.txt", added["data"].asString)
        // The wait of up to 10 seconds ends when the peer's onReceiverComplete hands over the file
        // name.
        assertEquals("notes.txt", done.poll(10, TimeUnit.SECONDS))
        assertArrayEquals(file.readBytes(), got.toByteArray())

        // its owner drags it and removes it; both reach the peer
        waitForText("notes.txt")
        // A rightward swipe drags the tile, so the x reported in MOVE_ITEM must be above zero.
        compose.onNodeWithText("notes.txt").performTouchInput { swipeRight() }
        val moved = JsonParser.parseString(peer.next("MOVE_ITEM")["payload"].asString).asJsonObject
        assertEquals(added["id"].asString, moved["id"].asString)
        assertTrue(moved["x"].asDouble > 0)
        compose.onNodeWithContentDescription("حذف").performClick()
        assertEquals(added["id"].asString, peer.next("REMOVE_ITEM")["payload"].asString)

        // the peer's file: announced, then sent chunk by chunk into the item's file
        peer.command("ADD_ITEM", """{"id":"f1","ownerId":"${peer.user.id}","type":"FILE","data":"photo.png"}""")
        waitForText("در انتظار دریافت")
        val photo = ByteArray(70_000) { (it * 7).toByte() }
        runBlocking { files.startSend("photo.png", photo.size.toLong(), photo.inputStream()) }
        val row = { runBlocking { workspace.getItemsForChat(peer.user.id.toString()).first() }.singleOrNull { it.id == "f1" } }
        // status is stored as the enum name in text form, so the check compares against
        // "COMPLETED".
        waitUntil { row()?.status == "COMPLETED" }
        val received = File(row()!!.localUri!!)
        // The file written on this side is compared with the bytes sent through their SHA-256
        // digests.
        assertEquals(sha256(photo), sha256(received.readBytes()))

        // saved to Downloads from its tile
        compose.onNodeWithContentDescription("ذخیره").performClick()
        // The save finishes after the click returns, so the main looper is idled on each poll
        // until a toast appears.
        waitUntil { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("✅ ذخیره شد", ShadowToast.getTextOfLatestToast())
    }
}
