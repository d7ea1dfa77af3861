/*
 * Lists the people the current user can start a chat with and opens a chat room on tap. On first
 * composition it checks READ_CONTACTS. If the permission is granted, it asks UserViewModel to load
 * contacts; otherwise it requests the permission, and the answer picks loadContacts or loadUsers.
 * The screen then follows the view model's isLoading and users flows, showing a spinner, an empty
 * message or the list. A tap gets or creates the conversation id and navigates to chat_room with
 * the other user's id and that id.
 */
package com.example.vidly.ui.dashboard.chat

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.vidly.core.session.SessionManager
import com.example.vidly.core.user.UserViewModel
import com.example.vidly.features.chat.ChatDataSource
import com.example.vidly.features.chat.ChatRepository
import com.example.vidly.features.chat.data.storage.ChatDatabase
import com.example.vidly.ui.dashboard.chat.components.ChatListItem
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.launch

/**
 * Phone contacts who use Vidly (matched against the server's users). Tapping one gets or creates
 * the conversation with them on the server and opens the chat room. Without the contacts
 * permission, all users are listed.
 */
@Composable
fun VidlyContactsScreen(navController: NavController) {
    val context = LocalContext.current
    val userViewModel: UserViewModel = viewModel()
    val users by userViewModel.users.collectAsState()
    val isLoading by userViewModel.isLoading.collectAsState()
    val scope = rememberCoroutineScope()
    // SessionManager is not remembered, so a new one is built on each recomposition. It supplies
    // the user id here and the access token when a row is tapped.
    val session = SessionManager(context)
    val myId = session.getUserId().toString()

    // The launcher is registered during composition, before the LaunchedEffect can use it. A
    // denial falls back to loading all users instead of contacts.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) userViewModel.loadContacts(context, myId) else userViewModel.loadUsers(myId)
    }

    // Keyed on Unit, so the permission check and the first load run once per entry into
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            userViewModel.loadContacts(context, myId)
        } else {
            permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    MainLayout("مخاطبین", true, "vidly_contacts", { navController.popBackStack() }, { navController.navigate(it) }) {
        Box(modifier = Modifier.fillMaxSize().background(Color.White), contentAlignment = Alignment.Center) {
            // isLoading is checked before users, so a list from an earlier load is hidden while a
            // new load runs.
            if (isLoading) {
                CircularProgressIndicator(color = Color(0xFF7038FF))
            } else if (users.isEmpty()) {
                // The same message appears after a denied permission if loadUsers returns no one,
                // even though contacts were not consulted then.
                Text("هیچ‌کدام از مخاطبین شما در ویدلی نیستند", color = Color.Gray)
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The shown name falls back from a non-blank name, to a non-blank username, to
                    // the phone. The phone also fills the message line, and time and unread count
                    // are fixed because no conversation data is loaded for this list.
                    items(users) { user ->
                        ChatListItem(
                            name = user.name?.takeIf { it.isNotBlank() } ?: user.username?.takeIf { it.isNotBlank() } ?: user.phone,
                            lastMessage = user.phone,
                            time = "",
                            unreadCount = 0,
                            onClick = {
                                scope.launch {
                                    // A new repository over the local chat database's message DAO
                                    // is built on every tap.
                                    val repository = ChatRepository(ChatDataSource(ChatDatabase.getDatabase(context).chatMessageDao()))
                                    // When a token exists it is sent with the "Bearer " prefix;
                                    // without one, null is passed.
                                    val conversationId = repository.getOrCreateConversation(
                                        session.getAccessToken()?.let { "Bearer $it" }, myId, user.id.toString()
                                    )
                                    // Navigation waits for the conversation id, so the room opens
                                    // only after the call returns. The coroutine belongs to this
                                    // screen's remembered scope and is cancelled if the screen
                                    // leaves composition first.
                                    navController.navigate("chat_room/${user.id}/$conversationId")
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
