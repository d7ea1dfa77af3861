/*
 * Draws one chat message as a bubble, aligned right for the user's own messages and left for
 * others, with an optional reply header, a body and a footer showing time and status. The body is
 * one of three kinds: a deleted placeholder, a file row with transfer progress, download and retry
 * controls, or plain text. A long press opens a dropdown of message actions, and its items depend
 * on ownership and deletion state. All user actions leave only through the callback parameters,
 * and the one local state is whether the menu is open.
 */
package com.example.vidly.ui.dashboard.chat.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.features.chat.MessageKind
import com.example.vidly.features.chat.MessageModel
import com.example.vidly.features.chat.MessageSendStatus

/**
 * Fill colour for the user's own bubbles; it is also the accent for icons, the download button and
 * the reply label on incoming bubbles.
 */
private val Purple = Color(0xFF7038FF)
/**
 * Fill colour for incoming bubbles when they are not selected.
 */
private val LightGrayBubble = Color(0xFFF0F0F0)


/**
 * Only the first three callbacks are required. Every other action is optional, and when it is null
 * its control still appears but does nothing when tapped.
 */
@Composable
fun ChatBubble(
    message: MessageModel,
    onRetry: (MessageModel) -> Unit,
    onMessageClick: (MessageModel) -> Unit,
    onReply: ((MessageModel) -> Unit)? = null,
    onCopy: ((MessageModel) -> Unit)? = null,
    onDeleteForMe: ((MessageModel) -> Unit)? = null,
    onDeleteForEveryone: ((MessageModel) -> Unit)? = null,
    onReplyHeaderClick: ((Int) -> Unit)? = null,
    onDownloadClick: ((MessageModel) -> Unit)? = null
) {
    // Local to this bubble and not saved across recomposition of a different message; it is set by
    // a long press and cleared by dismissal or any menu item.
    var showMenu by remember { mutableStateOf(false) }

    // The transition is created for every bubble whatever its status, but its value is only used
    // by the status glyph of an own message that is still SENDING.
    val infiniteTransition = rememberInfiniteTransition(label = "sending")
    // Pulses between 0.3 and 1 over 800 ms each way, reversing, so the glyph fades in and out
    // continuously.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800),
            repeatMode = RepeatMode.Reverse
        ),
        label = "alpha"
    )

    // Ownership sets which side of the full-width row the bubble sits on.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (message.isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The Box holds the Card and the DropdownMenu together, so the menu opens anchored to this
        // bubble.
        Box(contentAlignment = Alignment.TopStart) {
            // Tap and long press are separate. A tap is forwarded to the caller, while a long
            // press only opens the local menu. One bottom corner is squared off on the sender's
            // side: bottom-end for own messages, bottom-start for incoming ones.
            Card(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .combinedClickable(
                        onClick = { onMessageClick(message) },
                        onLongClick = { showMenu = true }
                    ),
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp,
                    bottomEnd = if (message.isMine) 0.dp else 16.dp,
                    bottomStart = if (message.isMine) 16.dp else 0.dp
                ),
                colors = CardDefaults.cardColors(
                    containerColor =
                        if (message.isSelected) Color(0xFFE0E0E0)
                        else if (message.isMine) Purple else LightGrayBubble
                )
            ) {
                // Children stack in order: reply header, body, then the footer row.
                Column(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The header appears only when there is quoted text; a reply id with no text
                    // shows nothing.
                    if (!message.replyToText.isNullOrBlank()) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = if (message.isMine) Color(0x33FFFFFF) else Color(0x227038FF),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 6.dp)
                                .clickable {
                                    // Both the id and the callback must be non-null for a tap to
                                    // do anything.
                                    message.replyToId?.let { onReplyHeaderClick?.invoke(it) }
                                }
                        ) {
                            // ReplyPreview reads the same message and uses its ownership for
                            // colours.
                            ReplyPreview(model = message)
                        }
                    }

                    when {
                        // This branch comes first, so a deleted file message shows the placeholder
                        // and not its file row, download button or progress.
                        message.isDeletedForEveryone -> {
                            Text(
                                text = "این پیام حذف شد 🚫",
                                color = if (message.isMine) Color.LightGray else Color.Gray,
                                fontSize = 14.sp,
                                fontStyle = FontStyle.Italic
                            )
                        }
                        // File messages show an icon, name and size instead of message.text.
                        message.messageType == MessageKind.FILE_REFERENCE -> {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The icon is decorative only, since contentDescription is null.
                                Icon(
                                    Icons.Default.Description,
                                    contentDescription = null,
                                    modifier = Modifier.size(32.dp),
                                    tint = if (message.isMine) Color.White else Purple
                                )
                                // Gap between the icon and the name column.
                                Spacer(Modifier.width(8.dp))
                                // With fill = false the column may shrink to fit long names but
                                // does not stretch to take the whole row.
                                Column(modifier = Modifier.weight(1f, fill = false)) {
                                    // A fallback label is used when fileName is null.
                                    Text(
                                        text = message.fileName ?: "فایل بدون نام",
                                        color = if (message.isMine) Color.White else Color.Black,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // When fileSize is null the size line is omitted. With an
                                    // integer type the division truncates, so 1536 shows "1 KB"
                                    // and anything under 1024 shows "0 KB".
                                    message.fileSize?.let { fileSize ->
                                        Text(
                                            text = "${fileSize / 1024} KB",
                                            color = if (message.isMine) Color(0xFFEEEEEE) else Color.Gray,
                                            fontSize = 11.sp
                                        )
                                    }
                                }

                                // Incoming files that can still be fetched get a download button
                                if (!message.isMine) {
                                    // A blank transferId or a FAILED status hides the button.
                                    if (!message.transferId.isNullOrBlank() &&
                                        message.sendStatus != MessageSendStatus.FAILED
                                    ) {
                                        // Keeps the button apart from the file name only when the
                                        // button is present.
                                        Spacer(Modifier.width(8.dp))
                                        // The 32 dp size keeps the button the same height as the
                                        // file icon.
                                        IconButton(
                                            onClick = { onDownloadClick?.invoke(message) },
                                            modifier = Modifier.size(32.dp)
                                        ) {
                                            // Uses the accent colour because this button only
                                            // appears on incoming, light bubbles.
                                            Icon(
                                                Icons.Default.Download,
                                                contentDescription = null,
                                                tint = Purple
                                            )
                                        }
                                    }
                                }
                            }

                            // نمایش وضعیت ارسال
                            when (message.sendStatus) {
                                // This status block is not gated on isMine, so incoming file
                                // messages in SENDING or FAILED state also show it.
                                MessageSendStatus.SENDING -> {
                                    Spacer(Modifier.height(8.dp))
                                    // progress is treated as a percentage, so 45 becomes 0.45 of
                                    // the bar. The progress indicator is not the pulsing alpha
                                    // animation, which only affects the footer glyph.
                                    LinearProgressIndicator(
                                        progress = message.progress / 100f,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(4.dp)
                                            .clip(RoundedCornerShape(2.dp)),
                                        color = if (message.isMine) Color.White else Purple,
                                        trackColor =
                                            if (message.isMine) Color(0x33FFFFFF) else Color(0x337038FF)
                                    )
                                }
                                // This is a second retry target inside the body, besides the
                                // footer glyph, and both call onRetry.
                                MessageSendStatus.FAILED -> {
                                    // Slightly less gap than the progress bar gets.
                                    Spacer(Modifier.height(6.dp))
                                    // The whole row is clickable, not just the text.
                                    Row(
                                        modifier = Modifier.clickable { onRetry(message) },
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The red colour is fixed and does not depend on
                                        // ownership.
                                        Text(
                                            text = "ارسال ناموفق — نیاز به تلاش دوباره ↻",
                                            color = Color(0xFFFF5252),
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                                else -> {}
                            }
                        }
                        else -> {
                            // Plain text messages with no file and no deletion land here, and the
                            // text is shown as-is, even when blank.
                            Text(
                                text = message.text,
                                color = if (message.isMine) Color.White else Color.Black,
                                fontSize = 16.sp
                            )
                        }
                    }

                    // align(End) pins the footer to the bubble's end edge even though the column
                    // itself aligns children to start.
                    Row(
                        modifier = Modifier
                            .align(Alignment.End)
                            .padding(top = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End
                    ) {
                        // For a string of 16 or more characters this takes the characters at
                        // indices 11 through 15. Shorter strings are shown whole, which also keeps
                        // substring from throwing.
                        val timeText =
                            if (message.time.length >= 16) message.time.substring(11, 16) else message.time
                        // The time text is muted against either bubble colour.
                        Text(
                            text = timeText,
                            color = if (message.isMine) Color(0xFFEEEEEE) else Color(0xFF555555),
                            fontSize = 10.sp
                        )

                        // Delivery status is only shown on the user's own messages.
                        if (message.isMine) {
                            // Separates the glyph from the time.
                            Spacer(Modifier.width(4.dp))
                            // This when has no else branch, so it lists every status. Adding a
                            // status value requires a new case here.
                            val (statusText, statusColor) = when (message.sendStatus) {
                                // The grey clock glyph pulses through the alpha modifier below.
                                MessageSendStatus.SENDING -> "◷" to Color.Gray
                                // A single white check.
                                MessageSendStatus.SENT -> "✓" to Color.White
                                // A double white check.
                                MessageSendStatus.DELIVERED -> "✓✓" to Color.White
                                // Same double check as DELIVERED; only the colour tells them
                                // apart.
                                MessageSendStatus.SEEN -> "✓✓" to Color.Cyan
                                // The red glyph doubles as a retry button through the modifier
                                // below.
                                MessageSendStatus.FAILED -> "↻" to Color.Red
                            }

                            // Chooses behaviour per status: FAILED makes the glyph a retry tap,
                            // SENDING makes it pulse, and every other status gets no extra
                            // behaviour.
                            val modifier = when (message.sendStatus) {
                                // This retry target works on every message kind, including plain
                                // text.
                                MessageSendStatus.FAILED -> Modifier.clickable { onRetry(message) }
                                // The alpha state is read inside the layer block, so the pulse is
                                // applied on the layer at draw time rather than through the
                                // composable's parameters.
                                MessageSendStatus.SENDING -> Modifier.graphicsLayer { this.alpha = alpha }
                                else -> Modifier
                            }

                            // Shows the status glyph with the colour and modifier chosen above.
                            Text(
                                text = statusText,
                                color = statusColor,
                                fontSize = 12.sp,
                                modifier = modifier
                            )
                        }
                    }
                }
            }

            // Expanded only while showMenu is true. Tapping outside clears the flag.
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { showMenu = false }
            ) {
                // Always offered, even on deleted messages.
                DropdownMenuItem(
                    text = { ReplyLabel() },
                    onClick = { showMenu = false; onReply?.invoke(message) }
                )

                // Hidden for deleted messages and for messages with blank text, such as file
                // messages without a caption.
                if (!message.isDeletedForEveryone && message.text.isNotBlank()) {
                    // Copy item, shown only when the condition above holds.
                    DropdownMenuItem(
                        text = { CopyLabel() },
                        onClick = { showMenu = false; onCopy?.invoke(message) }
                    )
                }

                // Always offered for both own and incoming messages.
                DropdownMenuItem(
                    text = { DeleteForMeLabel() },
                    onClick = { showMenu = false; onDeleteForMe?.invoke(message) }
                )

                // Only own messages that are not already deleted for everyone offer this.
                if (message.isMine && !message.isDeletedForEveryone) {
                    // Delete-for-everyone item, shown only when the condition above holds.
                    DropdownMenuItem(
                        text = { DeleteForEveryoneLabel() },
                        onClick = { showMenu = false; onDeleteForEveryone?.invoke(message) }
                    )
                }
            }
        }
    }
}

/**
 * Two-line quote block: a fixed label, then the quoted text cut to one line with an ellipsis.
 */
@Composable
private fun ReplyPreview(model: MessageModel) {
    // Inner padding keeps the text off the tinted Surface edges supplied by the caller.
    Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
        // The fixed heading takes the accent colour on incoming bubbles and white on own ones.
        Text(
            text = "پاسخ به",
            color = if (model.isMine) Color.White else Purple,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        // orEmpty guards against null, though ChatBubble only calls this when replyToText is
        // non-blank.
        Text(
            text = model.replyToText.orEmpty(),
            color = if (model.isMine) Color(0xFFEEEEEE) else Color.DarkGray,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Label for the reply menu item.
 */
@Composable
private fun ReplyLabel() = Text("پاسخ")

/**
 * Label for the copy menu item.
 */
@Composable
private fun CopyLabel() = Text("کپی پیام")

/**
 * Label for the delete-for-me menu item.
 */
@Composable
private fun DeleteForMeLabel() = Text("حذف برای من")

/**
 * Label for the delete-for-everyone menu item.
 */
@Composable
private fun DeleteForEveryoneLabel() = Text("حذف برای همه")
