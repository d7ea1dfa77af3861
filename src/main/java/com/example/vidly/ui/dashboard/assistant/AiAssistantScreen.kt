/*
 * Builds the assistant chat screen: a header card, three shortcut buttons to other studios, a
 * scrolling list of chat bubbles and an input row with a microphone toggle and a send button.
 * Typed or spoken text goes into messageText. Sending it appends a user message, then a coroutine
 * adds an assistant placeholder and overwrites it as chunks arrive from
 * AiResponseEngine.getStreamResponse. Every bubble is read from the single messages state list, so
 * each add or replace there recomposes the list. A LaunchedEffect keyed on the list size scrolls
 * to the newest item.
 */
package com.example.vidly.ui.dashboard.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoubleArrow
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.ai.AiMessage
import com.example.vidly.core.ai.AiResponseEngine
import com.example.vidly.ui.components.SpeechRecognizer
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * VidlyBackground is private to this file, while the other three colours are internal so other
 * code in the module can reuse them.
 */
private val VidlyBackground = Color(0xFF07000F)
internal val VidlyCardBg = Color(0xFF120822)
internal val PrimaryPurple = Color(0xFF7038FF)
internal val AccentGold = Color(0xFFF59E0B)

/**
 * Holds all chat state in remember blocks, so the history, the draft and the engine last only as
 * long as this composable stays in composition.
 */
@Composable
fun AiAssistantScreen(navController: NavController) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one engine instance across recompositions, so every request from this screen
    // goes to the same object.
    val engine = remember { AiResponseEngine() }
    val listState = rememberLazyListState()
    
    // The draft is shared by the text field and the speech callback, so a recognised phrase
    // replaces whatever was typed.
    var messageText by remember { mutableStateOf("") }
    // One flag drives both the recognizer's listening state and the mic icon tint, so the two
    // always agree.
    var isVoiceActive by remember { mutableStateOf(false) }

    // The list starts with a single greeting added with false, the flag that user messages set to
    // true, so it is shown on the start side like replies and the list is never empty at first.
    val messages = remember {
        mutableStateListOf(
            AiMessage("سلام! من مغز هوشمند Vidly (Vidly AI Brain) هستم. چطور می‌توانم در خلق تصویر، ایده‌پردازی ویدیو یا تولید گویندگی صوتی به شما کمک کنم؟", false)
        )
    }

    // Each result turns listening off. A null result leaves the draft untouched, so a failed
    // recognition does not erase typed text.
    SpeechRecognizer(
        isListening = isVoiceActive,
        onResult = { result ->
            isVoiceActive = false
            if (result != null) messageText = result
        }
    )

    // Keyed on size, this runs only when a message is added, not when the streaming reply is
    // replaced in place. With three messages it scrolls to index 2.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.size - 1)
        }
    }

    // Passes a title, a boolean flag and the route "ai_assistant", then callbacks that pop the
    // back stack and navigate to the route string they receive.
    MainLayout(
        "مغز ویدلی (Vidly AI Brain)",
        true,
        "ai_assistant",
        { navController.popBackStack() },
        { navController.navigate(it) }
    ) {
        // imePadding comes after the inner padding, so the input row is lifted above the keyboard
        // instead of being covered by it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(VidlyBackground)
                .padding(16.dp)
                .imePadding()
        ) {
            // هدر مغز هوش مصنوعی
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = VidlyCardBg),
                border = CardDefaults.outlinedCardBorder(false).copy(
                    brush = Brush.linearGradient(listOf(AccentGold, PrimaryPurple))
                )
            ) {
                BrainHeaderComponent()
            }

            Spacer(modifier = Modifier.height(12.dp))

            // نوار دسترسی سریع
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each shortcut takes weight 1f, so the three share the row width equally. The
                // route strings must match destinations registered with the NavController, or
                // navigate fails.
                Button(
                    onClick = { navController.navigate("image_studio") },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryPurple.copy(0.35f)),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
                ) { ActionQuickBtnText("🖼️ استودیو عکس") }
                Button(
                    onClick = { navController.navigate("create_video") },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6).copy(0.35f)),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
                ) { ActionQuickBtnText("🎬 استودیو ویدیو") }
                Button(
                    onClick = { navController.navigate("create_music") },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF14B8A6).copy(0.35f)),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
                ) { ActionQuickBtnText("🎧 استودیو موزیک") }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // کادر چت
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                state = listState,
                reverseLayout = false,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The LazyColumn's weight 1f gives the chat all the height left between the
                // shortcut row and the input row. User messages align to the end and others to the
                // start.
                items(messages) { msg ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = if (msg.isUser) Arrangement.End else Arrangement.Start
                    ) {
                        // Bubbles are capped at 280dp wide. User bubbles are solid purple with no
                        // border, while others use the card colour with a gold-purple gradient
                        // border.
                        Surface(
                            modifier = Modifier.widthIn(max = 280.dp),
                            shape = RoundedCornerShape(20.dp),
                            color = if (msg.isUser) PrimaryPurple else VidlyCardBg,
                            border = if (!msg.isUser) CardDefaults.outlinedCardBorder(false).copy(
                                brush = Brush.linearGradient(listOf(PrimaryPurple, AccentGold))
                            ) else null
                        ) {
                            Text(
                                text = msg.text,
                                modifier = Modifier.padding(14.dp),
                                color = Color.White,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // باکس ارسال
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Fully controlled by messageText, so clearing that state on send also empties the
                // field.
                OutlinedTextField(
                    value = messageText,
                    onValueChange = { messageText = it },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(25.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = VidlyCardBg,
                        unfocusedContainerColor = VidlyCardBg
                    ),
                    placeholder = { Text("پیام خود را بنویسید...", fontSize = 12.sp) },
                    trailingIcon = {
                        IconButton(onClick = { isVoiceActive = !isVoiceActive }) {
                            // The icon turns red while listening, and tapping again flips the flag
                            // back to stop.
                            Icon(
                                Icons.Default.Mic,
                                contentDescription = null,
                                tint = if (isVoiceActive) Color.Red else PrimaryPurple
                            )
                        }
                    }
                )
                Spacer(modifier = Modifier.width(8.dp))
                // A blank or whitespace-only draft is ignored, so no empty prompt reaches the
                // engine.
                FloatingActionButton(
                    onClick = {
                        if (messageText.isNotBlank()) {
                            // The prompt is captured before the draft is cleared, because the
                            // coroutine reads it after messageText has become empty.
                            val queryText = messageText
                            // Copy of the history before the new prompt is added
                            val historySnapshot = messages.toList()
                            // Clearing happens synchronously in the click, so the field empties at
                            // once rather than after the reply.
                            messageText = ""
                            
                            // This add increases the size and triggers the scroll effect.
                            messages.add(AiMessage(queryText, true))
                            // The coroutine uses the composition's scope, so collect and the list
                            // writes run on its dispatcher. flowOn(Dispatchers.IO) moves only the
                            // upstream work of the flow off that thread.
                            coroutineScope.launch {
                                // Placeholder assistant message, replaced as the stream arrives
                                val botMessageIdx = messages.size
                                // botMessageIdx is the size before this add, so it points at the
                                // placeholder. With the greeting and one user message it is 2.
                                messages.add(AiMessage("در حال پردازش ایده با Vidly AI...", false))
                                
                                // fullResponseText starts empty, so assigning the first chunk
                                // gives the same text as appending it. The flag only makes the
                                // first chunk overwrite explicitly.
                                var isFirstChunk = true
                                var fullResponseText = ""
                                try {
                                    // The snapshot was taken before the prompt and placeholder
                                    // were added, so the history excludes both, and the prompt is
                                    // passed separately.
                                    engine.getStreamResponse(queryText, historySnapshot)
                                        .flowOn(Dispatchers.IO)
                                        .collect { chunk ->
                                            if (isFirstChunk) {
                                                isFirstChunk = false
                                                fullResponseText = chunk
                                            } else {
                                                fullResponseText += chunk
                                            }
                                            // Update the placeholder with the text received so far
                                            if (botMessageIdx < messages.size) {
                                                // Each chunk replaces the element with a new
                                                // AiMessage holding the text accumulated so far,
                                                // which the state list reports as a change. Chunks
                                                // "Hel" then "lo" show "Hel" and then "Hello". The
                                                // size check skips the write if the index is out of
                                                // range.
                                                messages[botMessageIdx] = AiMessage(fullResponseText, false)
                                            }
                                        }
                                } catch (e: Exception) {
                                    // Error text when the stream fails
                                    if (botMessageIdx < messages.size) {
                                        // Any exception, including one after partial chunks,
                                        // keeps whatever was streamed and appends the error after it.
                                        val errorText = "خطا در دریافت پاسخ: ${e.message ?: e.javaClass.simpleName}"
                                        // When the exception has no message, its simple class name
                                        // is used instead, so the error text is never left without
                                        // a cause.
                                        messages[botMessageIdx] = AiMessage(
                                            if (fullResponseText.isNotEmpty()) "$fullResponseText\n\n$errorText" else errorText,
                                            false
                                        )
                                    }
                                }
                            }
                        }
                    },
                    shape = CircleShape,
                    containerColor = PrimaryPurple
                ) {
                    // The content description gives the send button a spoken label, while the mic
                    // icon has none.
                    Icon(imageVector = androidx.compose.material.icons.Icons.Default.DoubleArrow, contentDescription = "ارسال", tint = Color.White, modifier = Modifier.size(20.dp))
                }
            }
        }
    }
}
