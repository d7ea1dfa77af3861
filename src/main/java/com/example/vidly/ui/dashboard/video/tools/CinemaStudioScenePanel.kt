/*
 * Shows a scene summary: a fixed scene/take header, the scenario text, then one line combining the
 * lens and camera-motion values. It only reads its five MutableState inputs, never writes them,
 * and recomposes when any of them changes.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CinemaStudioScenePanel(
    scenarioText: MutableState<String>,
    lensFocal: MutableState<String>,
    lensAperture: MutableState<String>,
    lensStyle: MutableState<String>,
    cameraMotion: MutableState<String>
) {
    Column(modifier = Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("🎬 SCENE 01 • TAKE 01", color = ConsoleAccent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // A blank scenario (empty or whitespace only) is replaced by a placeholder hint, and
        // maxLines = 2 cuts longer scenarios off after two lines.
        Text(scenarioText.value.ifBlank { "صحنه را در تب «داستان» بنویسید، نگاه و دوربین را بچینید..." }, color = Color.White, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 2)
        Spacer(Modifier.height(6.dp))
        // Values are inserted as-is with no fallback, so an empty focal, aperture, style or motion
        // leaves an empty slot between the separators.
        Text("DP: ${lensFocal.value} • ${lensAperture.value} • ${lensStyle.value} | MOVE: ${cameraMotion.value}", color = Color.LightGray, fontSize = 9.sp)
    }
}
