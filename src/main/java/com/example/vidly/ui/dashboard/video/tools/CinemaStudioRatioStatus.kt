/*
 * Renders a one-line status label that embeds the current selectedRatio value between fixed
 * standby and pro markers.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CinemaStudioRatioStatus(selectedRatio: MutableState<String>) {
    // Reading selectedRatio.value here makes this label recompose whenever the ratio changes.
    Text("● STBY | ${selectedRatio.value} • PRO", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = ConsoleAccent, fontSize = 9.sp, fontWeight = FontWeight.Bold)
}
