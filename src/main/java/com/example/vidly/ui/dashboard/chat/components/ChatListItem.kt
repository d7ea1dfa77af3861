/*
 * Draws one row of a chat list from plain values and keeps no state. A round avatar shows the
 * first character of the name, the middle column shows the name and last message, and the trailing
 * column shows the time with an optional unread count. The whole row is a single click target that
 * calls onClick.
 */
package com.example.vidly.ui.dashboard.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One conversation in the chat list: the friend's initial, name, last message, its time and the
 * unread badge (shown when unreadCount is above 0).
 */
@Composable
fun ChatListItem(
    name: String,
    lastMessage: String,
    time: String,
    unreadCount: Int,
    onClick: () -> Unit
) {
    // clickable is applied before padding, so the touch area includes the padding around the
    // content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(48.dp).background(Color(0xFF7038FF), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // take(1) returns an empty string for an empty name, so the circle is simply left
            // blank instead of throwing.
            Text(name.take(1), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column the width left over by the avatar and the trailing column.
        // Long names and messages are therefore cut off instead of pushing the time off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(name, color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(
                lastMessage,
                color = Color.Gray,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Aligned to the end, so the time and the badge line up on the trailing edge whatever
        // their widths; there is 4dp between them.
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(time, color = Color.Gray, fontSize = 11.sp)
            // A count of zero or below shows no badge at all; for example, 3 shows a badge with
            // "3".
            if (unreadCount > 0) {
                Box(
                    modifier = Modifier.size(20.dp).background(Color(0xFF7038FF), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The count is printed in full with no cap.
                    Text(unreadCount.toString(), color = Color.White, fontSize = 11.sp)
                }
            }
        }
    }
}
