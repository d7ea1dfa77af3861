/*
 * Renders a conversation as a lazy list keyed by each message's localId. A date divider is
 * inserted wherever a message's formatted day differs from the previous message's. Each message
 * becomes a ChatBubble, and its action callbacks are passed straight through. The one exception is
 * the reply-header tap, which this list turns into a position and scrolls to using the caller's
 * listState.
 */
package com.example.vidly.ui.dashboard.chat.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.example.vidly.features.chat.MessageModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The messages of a conversation, oldest first, with a date divider above the first message of
 * each day. Tapping a reply header scrolls to the message it quotes.
 */
@Composable
fun ChatMessageList(
    messages: List<MessageModel>,
    listState: LazyListState,
    modifier: Modifier = Modifier,
    onRetry: (MessageModel) -> Unit,
    onReact: (MessageModel) -> Unit,
    onReply: (MessageModel) -> Unit,
    onCopy: (MessageModel) -> Unit,
    onDeleteForMe: (MessageModel) -> Unit,
    onDeleteForEveryone: (MessageModel) -> Unit,
    onDownload: (MessageModel) -> Unit
) {
    // The scope is tied to this composable; animateScrollToItem is a suspend call and must be
    // launched from inside the click handler.
    val scope = rememberCoroutineScope()
    // Days are compared as formatted strings in the device time zone. For example, 23:59 on one
    // day and 00:01 on the next format to different strings, so a divider appears between them.
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    LazyColumn(state = listState, modifier = modifier) {
        // localId keys keep each item's state across inserts; LazyColumn throws if two messages
        // share a key.
        itemsIndexed(messages, key = { _, message -> message.localId }) { index, message ->
            Column {
                val date = dateFormat.format(Date(message.timestamp))
                // The first item always gets a divider. A later item gets one only when its day
                // differs from the message just before it, which assumes the list is in time
                // order.
                if (index == 0 || dateFormat.format(Date(messages[index - 1].timestamp)) != date) {
                    ChatDateDivider(date)
                }
                // A reply header is matched by the quoted message's id, not its localId. If that
                // message is not in the loaded list, indexOfFirst returns -1 and no scroll
                // happens.
                ChatBubble(
                    message = message,
                    onRetry = onRetry,
                    onMessageClick = onReact,
                    onReply = onReply,
                    onCopy = onCopy,
                    onDeleteForMe = onDeleteForMe,
                    onDeleteForEveryone = onDeleteForEveryone,
                    onReplyHeaderClick = { replyToId ->
                        val target = messages.indexOfFirst { it.id == replyToId }
                        if (target >= 0) scope.launch { listState.animateScrollToItem(target) }
                    },
                    onDownloadClick = onDownload
                )
            }
        }
    }
}
