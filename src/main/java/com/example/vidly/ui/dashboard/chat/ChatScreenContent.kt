/*
 * Renders the assistant chat screen: a header, the scrolling message list, three media-type toggle
 * chips, an optional preview of an attached reference image, and an input row with gallery, text
 * and send controls. All state belongs to the caller and arrives as MutableState holders and a
 * SnapshotStateList, so every change made here, such as toggling a chip or clearing the text, goes
 * straight back to the caller and triggers recomposition. Sending copies the current text, image,
 * chip flags and conversation, resets the inputs, adds the user's message to the list, and then
 * passes the copies to runAiRequest on the given coroutine scope.
 */
package com.example.vidly.ui.dashboard.chat

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.vidly.R
import com.example.vidly.core.ai.AiHistoryManager
import com.example.vidly.core.ai.AiMessage
import com.example.vidly.core.ai.AiResponseEngine
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.orchestrator.VidlyAiOrchestrator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own and only reads and writes the holders it receives. context,
 * clipboardManager, navController and the managers are not used directly; they are only passed on
 * to the message items, the input field and runAiRequest.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
internal fun ChatScreenContent(
    backgroundColor: Color,
    textColor: Color,
    listState: LazyListState,
    clipboardManager: ClipboardManager,
    context: Context,
    messages: SnapshotStateList<AiMessage>,
    isVideoSelected: MutableState<Boolean>,
    isImageSelected: MutableState<Boolean>,
    isMusicSelected: MutableState<Boolean>,
    selectedImageUri: MutableState<String?>,
    galleryLauncher: ManagedActivityResultLauncher<String, Uri>,
    scope: CoroutineScope,
    historyManager: AiHistoryManager,
    orchestrator: VidlyAiOrchestrator,
    projectHistoryManager: HistoryManager,
    navController: NavController,
    responseEngine: AiResponseEngine,
    message: MutableState<String>,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    isVoiceActive: MutableState<Boolean>
) {
    // imePadding comes after the fixed 16dp inset, so the whole column shrinks above the on-screen
    // keyboard and the input row stays visible while typing.
    Column(
        Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(16.dp)
            .imePadding()
    ) {
        // هدر چت
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The header icon has a null contentDescription, so accessibility services skip it.
            Image(
                painter = painterResource(R.drawable.ic_ai_chat),
                contentDescription = null,
                modifier = Modifier.size(50.dp)
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = "سلام من ویدلی هستم 👋",
                color = textColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(16.dp))

        // لیست پیام ها
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(vertical = 8.dp)
        ) {
            // The outer Column takes whatever height is left after the header, chips, preview and
            // input row through weight(1f), and the LazyColumn fills that space. The list scrolls
            // while the controls below stay in place, and because listState is shared, the caller
            // can read or change the scroll position.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                state = listState
            ) {
                // Items are addressed by position only. Reading messages.size from the
                // SnapshotStateList makes the list recompose when messages are added. Each index
                // is drawn by the lambda that ChatMessageItemContent returns, called with this
                // item scope and the index, and the text colour is passed as its ARGB value
                // widened to Long.
                items(messages.size) { index ->
                    ChatMessageItemContent(messages, clipboardManager, context, textColor.toArgb().toLong())(this, index)
                }
            }
        }

        // Chipها
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The three chips toggle independently, so any mix, from none to all three, can be
            // active. Their values are read only when the send button is pressed, not when a chip
            // is clicked.
            FilterChip(
                selected = isVideoSelected.value,
                onClick = { isVideoSelected.value = !isVideoSelected.value },
                label = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Movie, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("ویدیو", fontSize = 12.sp)
                    }
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = Color(0xFF4CAF50),
                    selectedLabelColor = Color.White
                )
            )
            FilterChip(
                selected = isImageSelected.value,
                onClick = { isImageSelected.value = !isImageSelected.value },
                label = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Image, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("تصویر", fontSize = 12.sp)
                    }
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = Color(0xFFF59E0B),
                    selectedLabelColor = Color.Black
                )
            )
            FilterChip(
                selected = isMusicSelected.value,
                onClick = { isMusicSelected.value = !isMusicSelected.value },
                label = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.MusicNote, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("موزیک", fontSize = 12.sp)
                    }
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = Color(0xFFE53935),
                    selectedLabelColor = Color.White
                )
            )
        }

        // پیش نمایش تصویر انتخابی
        selectedImageUri.value?.let { uri ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp)
                    .background(Color(0xFF1A1028), RoundedCornerShape(14.dp))
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // This row exists only while selectedImageUri holds a value. AsyncImage loads that
                // URI string into a 40dp thumbnail, cropped to fill its rounded square.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(
                        model = uri,
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop,
                        contentDescription = null
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("تصویر مرجع پیوست شد 🖼️", color = Color.White, fontSize = 11.sp)
                }
                // Setting the URI to null removes the whole preview row on the next recomposition
                // and turns the gallery icon below back to grey.
                IconButton(
                    onClick = { selectedImageUri.value = null },
                    modifier = Modifier.size(24.dp)
                ) {
                    Icon(Icons.Default.Close, null, tint = Color.White, modifier = Modifier.size(16.dp))
                }
            }
        }

        // فیلد ورود متن و ویس و تصویر
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Opens the system content picker filtered to image MIME types; the chosen URI is
            // handled by the result callback registered with the caller's launcher. The icon is
            // yellow while an image is attached and grey otherwise.
            IconButton(onClick = { galleryLauncher.launch("image/*") }) {
                Icon(
                    Icons.Default.AddPhotoAlternate,
                    null,
                    tint = if (selectedImageUri.value != null) Color.Yellow else Color.Gray,
                    modifier = Modifier.size(28.dp)
                )
            }
            // وجود حروف فارسی/عربی در متن پیام جهت راست به چپ را تعیین می کند
            val isRtl = message.value.any { it.code in 0x0600..0x06FF }
            // The check matches on any single character, so one Arabic-block character is enough:
            // "hello سلام" gives Rtl, "hello" gives Ltr, and an empty message also gives Ltr
            // because any on an empty string is false. It is worked out again on each
            // recomposition as the text changes.
            val layoutDir = if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr

            // تغییر موقت جهت چیدمان فقط برای بخش ورودی
            CompositionLocalProvider(LocalLayoutDirection provides layoutDir) {
                ChatInputField(
                    message,
                    context,
                    permissionLauncher,
                    isVoiceActive
                )
            }

            Spacer(Modifier.width(8.dp))
            // Sending needs non-blank text or an attached image. Whitespace-only text without an
            // image does nothing, while an attached image sends even when the text is blank.
            FloatingActionButton(onClick = {
                if (message.value.isNotBlank() || selectedImageUri.value != null) {
                    // Every input is copied into locals before the holders are reset below,
                    // because the coroutine runs later and would otherwise read the cleared
                    // values. conversation is taken before the new user message is added, so it
                    // holds only earlier messages.
                    val question = message.value
                    val conversation = messages.toList()
                    val selectedImage = selectedImageUri.value
                    val expectsVideo = isVideoSelected.value
                    val expectsImage = isImageSelected.value
                    val expectsMusic = isMusicSelected.value

                    // Resetting the text and image clears the input field and preview at once. The
                    // chip selections are not reset and carry over to the next message.
                    message.value = ""
                    selectedImageUri.value = null
                    // The user's message shows in the list right away, before any reply. mediaType
                    // is "IMAGE" exactly when an image was attached; otherwise both media fields
                    // are null.
                    messages.add(
                        AiMessage(
                            text = question,
                            isUser = true,
                            mediaUrl = selectedImage,
                            mediaType = if (selectedImage != null) "IMAGE" else null
                        )
                    )
                    // runAiRequest runs asynchronously in the caller's scope, so the click handler
                    // returns at once. It receives the live messages list together with the copied
                    // question, the earlier conversation, the image and the chip flags.
                    scope.launch {
                        runAiRequest(
                            messages,
                            orchestrator,
                            question,
                            conversation,
                            selectedImage,
                            expectsVideo,
                            expectsImage,
                            expectsMusic,
                            projectHistoryManager,
                            context,
                            navController,
                            responseEngine,
                            historyManager,
                        )
                    }
                }
            }) {
                Icon(Icons.Default.ArrowUpward, null, tint = Color.White)
            }
        }
    }
}
