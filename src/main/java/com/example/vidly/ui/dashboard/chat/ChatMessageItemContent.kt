/*
 * Draws one chat message from a list as a bubble row, chosen by index. Whether the message is the
 * user's decides its side, alignment and background colour. A long press on the bubble copies the
 * message, and replies from the other side also get a copy button. A script check on the text is
 * passed to MessageBubbleContent to lay out the bubble body.
 */
package com.example.vidly.ui.dashboard.chat

import android.content.Context
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import com.example.vidly.core.ai.AiMessage

/**
 * textColor holds an ARGB value in a Long and is turned into a Color only for the copy icon.
 */
class ChatMessageItemContent(
    private val items: List<AiMessage>,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val textColor: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val message = items[index]
        // Detects characters from the Arabic script block
        val isPersian = message.text.any { it in '\u0600'..'\u06FF' }

        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = if (message.isUser) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(horizontalAlignment = if (message.isUser) Alignment.End else Alignment.Start) {
                val bubbleShape = RoundedCornerShape(20.dp)
                // Non-user bubbles use a fixed dark colour that ignores the theme, while user
                // bubbles follow the theme's primary colour.
                val backgroundColor = if (message.isUser) MaterialTheme.colorScheme.primary else Color(0xFF1A1028)

                // combinedClickable needs an onClick, so a no-op fills it and only the long press
                // does anything.
                Surface(
                    shape = bubbleShape,
                    color = backgroundColor,
                    modifier = Modifier.combinedClickable(
                        onClick = NoOpAction(),
                        onLongClick = CopyMessageAction(clipboardManager, message, context)
                    )
                ) {
                    MessageBubbleContent(isPersian, message)
                }

                // The button is hidden only when the text exactly equals this one fixed string, so
                // any other text still shows it.
                if (!message.isUser && message.text != "\u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634...") {
                    IconButton(
                        onClick = CopyMessageAction(clipboardManager, message, context),
                        modifier = Modifier.size(32.dp)
                    ) {
                        CopyIcon(Color(textColor))
                    }
                }
            }
        }
    }
}
