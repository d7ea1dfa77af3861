/*
 * Runs a chat screen where the user types, dictates or attaches a file, and each send is answered
 * by an AI reply. A send appends the user's message to the on-screen list and to the stored AI
 * history. A coroutine then fetches a reply from the response engine, passes it through the
 * orchestrator, and appends it the same way. All screen state lives in remembered Compose state,
 * and the one `messages` list feeds the chat list, the auto-scroll effect, the Refresh item and
 * the clear dialog. Stored history is loaded once when the screen enters composition, and the
 * history dialog reads storage directly.
 */
package com.example.vidly.ui.dashboard.chat

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.vidly.core.ai.AiHistoryManager
import com.example.vidly.core.ai.AiMessage
import com.example.vidly.core.ai.AiResponseEngine
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.orchestrator.VidlyAiOrchestrator
import com.example.vidly.ui.components.SpeechRecognizer
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.launch

@Composable
fun VidlyChatScreen(navController: NavController) {
    val ctx = LocalContext.current
    // These helpers are built from the context once and kept across recompositions, so stored
    // history and logs go through the same instances for the screen's lifetime.
    val aiMemory = remember { AiHistoryManager(ctx) }
    val history = remember { HistoryManager(ctx) }
    val orchestrator = remember { VidlyAiOrchestrator(ctx) }
    val clipboardManager = LocalClipboardManager.current

    var input by remember { mutableStateOf("") }
    // Holds the picked file's URI as a string until the next send or Refresh, and it lets a
    // message be sent with blank text.
    var pendingFileUri by remember { mutableStateOf<String?>(null) }
    var isListening by remember { mutableStateOf(false) }
    var showMenu by remember { mutableStateOf(false) }
    var showHistoryDialog by remember { mutableStateOf(false) }
    var showClearDialog by remember { mutableStateOf(false) }

    val engine = remember { AiResponseEngine() }
    // This snapshot list is what recomposes the chat list and retriggers the scroll effect keyed
    // on its size, so every displayed message must be added here.
    val messages = remember { mutableStateListOf<AiMessage>() }

    // A cancelled pick delivers null, which leaves any earlier pending URI in place.
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { pendingFileUri = it.toString() }
    }

    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) isListening = true else
            Toast.makeText(ctx, "مجوز دسترسی به میکروفون داده نشد", Toast.LENGTH_SHORT).show()
    }

    // The callback resets `isListening` so the next mic press can start recognition again; a null
    // or blank result keeps whatever was already typed.
    SpeechRecognizer(isListening = isListening) {
        isListening = false
        if (!it.isNullOrBlank()) input = it
    }

    // Keyed on Unit, this runs once per entry into composition and only prepends stored messages
    // when there are any.
    LaunchedEffect(Unit) {
        val saved = aiMemory.getHistory()
        if (saved.isNotEmpty()) messages.addAll(saved)
    }

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Each size change scrolls to the last index, for example 5 messages scroll to index 4; after
    // a clear the size is 0 and nothing scrolls.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1)
    }

    val background = MaterialTheme.colorScheme.background
    val onBackground = MaterialTheme.colorScheme.onBackground

    // Back pops the navigation stack, and the last lambda navigates to whatever route `MainLayout`
    // hands it.
    MainLayout(
        "Vidly AI",
        true,
        "ai_assistant",
        { navController.popBackStack() },
        { route -> navController.navigate(route) }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(background)
        ) {
            // `weight(1f)` lets the list take all height left over after the URI preview and the
            // input row.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                items(messages) { msg ->
                    Text(
                        text = msg.text,
                        color = onBackground,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = CopyMessageAction(clipboardManager, msg, ctx))
                            .padding(8.dp)
                    )
                }
            }

            // Shows the raw URI string as a preview while a file is pending.
            pendingFileUri?.let { Text(text = it, color = onBackground) }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Box {
                    IconButton(onClick = { showMenu = !showMenu }) {
                        Icon(Icons.Default.MoreVert, contentDescription = null)
                    }
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        // Refresh empties only the on-screen list and the draft, while stored
                        // history stays and still appears in the history dialog.
                        DropdownMenuItem(
                            text = { Icon(Icons.Default.Refresh, contentDescription = null) },
                            onClick = {
                                showMenu = false
                                messages.clear()
                                input = ""
                                pendingFileUri = null
                            }
                        )
                        DropdownMenuItem(
                            text = { Icon(Icons.Default.List, contentDescription = null) },
                            onClick = {
                                showMenu = false
                                showHistoryDialog = true
                            }
                        )
                        DropdownMenuItem(
                            text = { Icon(Icons.Default.Delete, contentDescription = null) },
                            onClick = {
                                showMenu = false
                                showClearDialog = true
                            }
                        )
                    }
                }
                IconButton(onClick = { fileLauncher.launch("*/*") }) {
                    Icon(Icons.Default.Add, contentDescription = null)
                }
                TextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier.weight(1f)
                )
                // The permission callback turns listening on once access is granted
                IconButton(onClick = { permLauncher.launch(Manifest.permission.RECORD_AUDIO) }) {
                    Icon(Icons.Default.Mic, contentDescription = null)
                }
                IconButton(onClick = {
                    val currentInput = input
                    val fileUri = pendingFileUri
                    if (currentInput.isNotBlank() || fileUri != null) {
                        val userMessage = AiMessage(text = currentInput, isUser = true, mediaUrl = fileUri)
                        messages.add(userMessage)
                        // Storage is extended from its own saved contents rather than from
                        // `messages`, so it keeps everything even after Refresh has emptied the
                        // screen.
                        aiMemory.saveHistory(aiMemory.getHistory() + userMessage)
                        history.addLog(currentInput)

                        // Input and the pending file are cleared before the coroutine starts, and
                        // the coroutine works on the captured `currentInput`, so typing during the
                        // wait can't change the request.
                        input = ""
                        pendingFileUri = null

                        scope.launch {
                            // The reply text comes from two steps: the engine's response to the
                            // raw input, then the orchestrator's handling of that input together
                            // with the response.
                            val response = engine.getResponse(currentInput)
                            val finalText = orchestrator.handleIntent(currentInput, response)

                            val reply = AiMessage(text = finalText, isUser = false)
                            messages.add(reply)
                            // The reply is persisted the same way as the user message, by
                            // re-reading storage and appending.
                            aiMemory.saveHistory(aiMemory.getHistory() + reply)
                        }
                    }
                }) {
                    Icon(Icons.Default.Send, contentDescription = null)
                }
            }
        }

        // The dialog lists `aiMemory.getHistory()` as read during composition, not the on-screen
        // list, so it can show messages that Refresh has hidden.
        if (showHistoryDialog) {
            AlertDialog(
                onDismissRequest = { showHistoryDialog = false },
                confirmButton = {
                    IconButton(onClick = { showHistoryDialog = false }) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                },
                text = {
                    LazyColumn {
                        items(aiMemory.getHistory()) { saved -> Text(text = saved.text) }
                    }
                }
            )
        }

        // Confirming clears both the on-screen list and stored AI history, while the log written
        // through `history.addLog` is not touched here.
        if (showClearDialog) {
            AlertDialog(
                onDismissRequest = { showClearDialog = false },
                confirmButton = {
                    IconButton(onClick = {
                        messages.clear()
                        aiMemory.clearHistory()
                        showClearDialog = false
                    }) {
                        Icon(Icons.Default.Delete, contentDescription = null)
                    }
                },
                dismissButton = {
                    IconButton(onClick = { showClearDialog = false }) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                }
            )
        }
    }
}
