/*
 * Renders one chat conversation as a Compose screen backed by a ChatViewModel, whose message list
 * and reply target are collected as state while the draft text stays local to the composable.
 * Setup runs once per user, friend and conversation triple; after that, every change in message
 * count scrolls to the newest message and then marks the conversation seen. Actions from the
 * message list and the input bar go straight to the view model, and navigation goes through
 * navController. Until the list has entries, a loading text replaces it.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.example.vidly.features.chat.ChatViewModel
import com.example.vidly.ui.dashboard.chat.components.ChatInput
import com.example.vidly.ui.dashboard.chat.components.ChatMessageList
import com.example.vidly.ui.dashboard.core.MainLayout

@Composable
fun VidlyChatRoomScreen(
    navController: NavController,
    currentUserId: String,
    friendUserId: String,
    conversationId: String
) {
    val context = LocalContext.current

    // A new factory object is built on every recomposition, but viewModel() uses it only when no
    // ChatViewModel exists yet in the current ViewModelStoreOwner.
    val factory = ChatViewModel.Factory(context)
    val viewModel: ChatViewModel = viewModel(factory = factory)

    // Each new list or reply value emitted by the view model triggers a recomposition of this
    // screen.
    val messages by viewModel.messages.collectAsState()
    val replyingToMessage by viewModel.replyingToMessage.collectAsState()
    // The draft lives only in the composition, so it survives recomposition but is lost when the
    // screen leaves composition.
    var messageText by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // Keyed on the three ids, so it reruns only when one of them changes, cancelling the previous
    // run.
    LaunchedEffect(currentUserId, friendUserId, conversationId) {
        viewModel.initChat(currentUserId, friendUserId, conversationId, context)
    }

    // Keyed on the count, not the contents, so any change in size (up or down) reruns it, while
    // edits that keep the size do not; for example, 4 to 5 messages scrolls to index 4.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.size - 1)
            // This call follows the scroll because animateScrollToItem suspends until the
            // animation ends; if the count changes mid-animation, this run is cancelled before
            // marking.
            viewModel.markConversationSeen()
        }
    }

    MainLayout(
        "گفتگو با مخاطب",
        true,
        "chat_room",
        { navController.popBackStack() },
        { navController.navigate(it) },
        actions = {
            IconButton(onClick = {
                navController.navigate("video_call/$friendUserId/true") {
                    // Avoids stacking a second copy of the call destination when it is already on
                    // top of the back stack.
                    launchSingleTop = true
                }
            }) {
                Icon(Icons.Default.Videocam, contentDescription = "Call")
            }
        }
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
            ) {
                // Weight 1 gives the list all the height left after ChatInput is measured, keeping
                // the input pinned at the bottom.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Emptiness is the only check, so a conversation that truly has no messages
                    // also shows the loading text.
                    if (messages.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("در حال بارگذاری گفتگو...", color = Color.Gray)
                        }
                    } else {
                        ChatMessageList(
                            messages = messages,
                            listState = listState,
                            modifier = Modifier.fillMaxSize(),
                            onRetry = { viewModel.retryMessage(it) },
                            onReact = { },
                            onReply = { viewModel.setReplyTo(it) },
                            onCopy = { viewModel.copyMessageText(context, it) },
                            onDeleteForMe = { viewModel.deleteMessageForMe(it) },
                            onDeleteForEveryone = { viewModel.deleteMessageForEveryone(it) },
                            onDownload = { viewModel.downloadFile(it) }
                        )
                    }
                }

                ChatInput(
                    text = messageText,
                    onTextChange = { messageText = it },
                    onSend = { _ ->
                        if (messageText.isNotBlank()) {
                            // Whitespace-only drafts are never sent, and the draft is cleared only
                            // after it has been handed to sendMessage.
                            viewModel.sendMessage(messageText)
                            messageText = ""
                        }
                    },
                    onBrainClick = {
                        navController.navigate("workspace/$friendUserId")
                    },
                    replyingToMessage = replyingToMessage,
                    onCancelReply = { viewModel.clearReply() },
                    onAttach = { viewModel.sendFiles(it, context) }
                )
            }
        }
    }
}
