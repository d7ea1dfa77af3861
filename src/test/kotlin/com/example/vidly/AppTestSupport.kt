package com.example.vidly

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.vidly.core.network.ChatSocketManager
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserManager
import com.example.vidly.data.local.AppDatabase
import com.example.vidly.features.chat.data.storage.ChatDatabase
import com.example.vidly.features.workspace.data.storage.WorkspaceDatabase
import vidly.stubs.StandIn
import vidly.stubs.StandInUser

/**
 * The in-process stand-in backend; the app's network settings point at it. Robolectric gives each
 * graphics mode its own sandbox and so its own stand-in: the settings are pointed again on each use.
 */
val backend get() = StandIn.server.also {
    System.setProperty("vidly.backend.url", it.baseUrl)
    System.setProperty("vidly.chat.url", it.chatUrl)
    System.setProperty("vidly.runway.url", it.baseUrl)
    System.setProperty("vidly.kie.url", it.baseUrl)
}

/** A user signed in at the stand-in, stored on the device the way OtpDestination stores it. */
fun storeSignedInUser(phone: String, name: String? = "Sara", username: String? = "sara"): StandInUser {
    val (user, token) = backend.state.signIn(phone)
    user.name = name
    user.username = username
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    SessionManager(context).saveSession(token, "rt", user.id)
    UserManager(context).saveServerUser(user.id, phone, name, username, null, user.walletBalance)
    return user
}

private val launched = mutableListOf<ActivityScenario<MainActivity>>()

fun launchApp(): ActivityScenario<MainActivity> {
    backend
    return ActivityScenario.launch(MainActivity::class.java).also { launched += it }
}

/**
 * For @After: closes the activities the test launched and the shared chat socket, so that no screen
 * or socket callback of one test runs on into the next, and drops the app's Room databases, whose
 * files went with the test's app.
 */
fun closeApp() {
    launched.forEach { it.close() }
    launched.clear()
    ChatSocketManager.socket.disconnect()
    listOf(ChatDatabase::class.java, WorkspaceDatabase::class.java, AppDatabase::class.java).forEach {
        it.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
}
