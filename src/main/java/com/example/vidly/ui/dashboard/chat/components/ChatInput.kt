/*
 * Builds the chat room's bottom input area without holding any state of its own: the caller owns
 * the text and the pending reply, and every action goes out through a callback. An optional reply
 * preview sits above one row that holds the attach, workspace, text-field and send controls. The
 * attach button starts the system multi-content picker through an activity-result launcher
 * registered during composition. The picked URIs reach onAttach only when at least one file was
 * chosen.
 */
package com.example.vidly.ui.dashboard.chat.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.features.chat.MessageModel

/**
 * One accent colour shared by the reply label, the workspace icon and the send icon.
 */
private val Purple = Color(0xFF7038FF)

/**
 * The chat room's input: the pending reply (with a cancel button), the attach button (picks one
 * or more files for onAttach), the workspace button, the text field and send.
 */
@Composable
fun ChatInput(
    text: String,
    onTextChange: (String) -> Unit,
    onSend: (String) -> Unit,
    onBrainClick: () -> Unit,
    replyingToMessage: MessageModel?,
    onCancelReply: () -> Unit,
    onAttach: (List<Uri>) -> Unit = {}
) {
    // A cancelled picker returns an empty list, which sends nothing.
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) onAttach(uris)
    }

    // The outer column puts the optional reply row above the input row, so the input row is pushed
    // down while a reply is pending.
    Column(modifier = Modifier.fillMaxWidth().background(Color(0xFFF7F7F7))) {
        // The reply row exists only while replyingToMessage is non-null; it goes away only when
        // the caller clears that value, for example after onCancelReply.
        replyingToMessage?.let { reply ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp, top = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the quoted text all the width the cancel button does not use,
                // which keeps the button at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text("پاسخ به", color = Purple, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    // The quoted message is cut to one ellipsized line, so a long reply never
                    // makes the preview row taller.
                    Text(
                        reply.text,
                        color = Color.DarkGray,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // Only reports the cancel to the caller; nothing in this composable changes by
                // itself.
                IconButton(onClick = onCancelReply) {
                    Icon(Icons.Default.Close, contentDescription = "لغو پاسخ", tint = Color.Gray)
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { fileLauncher.launch("*/*") }) {
                Icon(Icons.Default.AttachFile, contentDescription = "ارسال فایل", tint = Color.Gray)
            }
            // The click is passed on untouched; the caller decides what it opens.
            IconButton(onClick = onBrainClick) {
                Icon(Icons.Default.Psychology, contentDescription = "فضای کاری مشترک", tint = Purple)
            }
            // The field is controlled: each keystroke goes to onTextChange, and the field shows
            // only the text the caller passes back. If the caller does not update its state,
            // typing has no visible effect. maxLines = 4 lets the field grow to four lines and
            // then scroll.
            OutlinedTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text("پیام خود را بنویسید...") },
                maxLines = 4,
                shape = RoundedCornerShape(24.dp)
            )
            // Sends the current text exactly as the caller holds it. There is no trim or empty
            // check here, and clearing the field afterwards is up to the caller.
            IconButton(onClick = { onSend(text) }) {
                Icon(Icons.Default.Send, contentDescription = "ارسال", tint = Purple)
            }
        }
    }
}
