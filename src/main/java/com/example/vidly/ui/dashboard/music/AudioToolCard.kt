/*
 * Draws one selectable tool card whose colours follow isSelected and whose tap calls the given
 * onClick.
 */
package com.example.vidly.ui.dashboard.music

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One audio tool in the studio's row: icon, name, a line about it and its coin cost.
 */
@Composable
fun AudioToolCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    cost: Int,
    isSelected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The caller's modifier comes first, then the fixed 150 dp height and the click handler, so a
    // width or weight set by the caller is kept. Selection switches three things together: the
    // amber border, the purple-tinted container and the amber icon tint.
    Card(
        modifier = modifier.height(150.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, if (isSelected) Color(0xFFF59E0B) else Color.Gray.copy(alpha = 0.3f)),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) Color(0xFF7038FF).copy(alpha = 0.25f) else Color(0xFF120822))
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Icon(icon, contentDescription = null, tint = if (isSelected) Color(0xFFF59E0B) else Color.White)
            Text(title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp))
            Text(subtitle, color = Color.Gray, fontSize = 10.sp, modifier = Modifier.padding(top = 4.dp))
            // cost is printed as a bare number before the coin word. Nothing here checks it
            // against a balance.
            Text("$cost سکه", color = Color(0xFFF59E0B), fontSize = 10.sp, modifier = Modifier.padding(top = 6.dp))
        }
    }
}
