/*
 * Shows the chat list screen inside the shared MainLayout: a search field sits above either an
 * empty-state message or a lazy list of conversation summaries, and a floating button leads to the
 * contacts screen. ChatListViewModel, built through its Factory, holds the list. Each keystroke
 * updates the local query state and passes the text to onSearch. The screen then reads chatList
 * again when it recomposes. Tapping a row navigates to a chat_room route built from that summary's
 * friend and conversation ids.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.vidly.R
import com.example.vidly.features.chat.ChatListViewModel
import com.example.vidly.ui.dashboard.chat.components.ChatListItem
import com.example.vidly.ui.dashboard.core.MainLayout

@Composable
fun VidlyChatListScreen(navController: NavController, currentUserId: String) {
    val context = LocalContext.current
    // viewModel() returns the same instance for the current ViewModelStoreOwner across
    // recompositions, so the Factory built from the context is only used when that owner has no
    // ChatListViewModel yet.
    val chatViewModel: ChatListViewModel = viewModel(factory = ChatListViewModel.Factory(context))

    // This is read each time the function recomposes, so the rows shown are whatever chatList
    // holds at that moment.
    val chatList = chatViewModel.chatList
    // Because this is held with remember, the typed query survives recomposition but starts empty
    // again once the composable leaves composition.
    var searchQuery by remember { mutableStateOf("") }

    // The arguments are passed by position: the title text, a flag, the route key "chat_list", a
    // back action that pops the back stack, and a callback that passes any route string straight
    // to navController.navigate.
    MainLayout(
        "گفتگوها",
        true,
        "chat_list",
        { navController.popBackStack() },
        { route -> navController.navigate(route) },
        content = {
            Scaffold(
                floatingActionButton = {
                    FloatingActionButton(
                        // Opens the contacts list to start a new chat
                        onClick = { navController.navigate("vidly_contacts") },
                        containerColor = Color(0xFF7038FF),
                        contentColor = Color.White
                    ) {
                        // The icon is the button's only content, so this contentDescription is the
                        // label screen readers announce for it.
                        Icon(painterResource(R.drawable.comment), contentDescription = "شروع گفتگوی جدید")
                    }
                }
            ) { padding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .background(Color.White),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 🔍 Search
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = {
                            searchQuery = it
                            chatViewModel.onSearch(it)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        placeholder = { Text("جستجو در گفتگوها...") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )

                    // Whenever chatList is empty, a centred grey message fills the space below the
                    // search field instead of the list, and the search field stays usable.
                    if (chatList.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("هنوز گفتگویی ندارید", color = Color.Gray)
                        }
                    } else {
                        LazyColumn {
                            // The route puts the ids in as path segments. For example, friendId
                            // "u7" and conversationId "c3" give "chat_room/u7/c3". No key is
                            // given, so rows are tracked by their position in chatList.
                            items(chatList) { summary ->
                                ChatListItem(
                                    name = summary.friendName,
                                    lastMessage = summary.lastMessage,
                                    time = summary.time,
                                    unreadCount = summary.unreadCount,
                                    onClick = {
                                        navController.navigate("chat_room/${summary.friendId}/${summary.conversationId}")
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}
