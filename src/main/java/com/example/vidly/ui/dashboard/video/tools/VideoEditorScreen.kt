package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.components.VideoPlayer
import com.example.vidly.ui.dashboard.core.MainLayout

/**
 * The timeline editor: a preview of the chosen video clip and three tracks (video, voice, music)
 * the user fills with MediaPicker. Clips are only arranged here: cut splits the chosen clip in two,
 * delete removes it. Nothing renders the timeline into a file.
 */
@Composable
fun VideoEditorScreen(navController: NavController) {
    val icons = ComposableSingletons.VideoEditorScreenKt
    val clips = remember { mutableStateListOf<TimelineClipItem>() }
    val selectedClipId = remember { mutableStateOf<String?>(null) }
    // The track the open picker adds to: "video", "voice" or "music"; null when no picker is open.
    val pickTrack = remember { mutableStateOf<String?>(null) }
    val tracks = listOf(
        Triple("video", icons.movieIcon, icons.addClipButtonContent),
        Triple("voice", icons.micIcon, icons.addNarratorButtonContent),
        Triple("music", icons.purpleMusicNoteIcon, icons.addMusicButtonContent)
    )

    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            "ویرایشگر ویدیو",
            true,
            "video_editor",
            { navController.popBackStack() },
            { navController.navigate(it) },
            actions = { IconButton(onClick = {}, content = icons.moreIcon) }
        ) {
            Column(Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp)) {
                val shown = clips.firstOrNull { it.id == selectedClipId.value && it.type == "video" } ?: clips.firstOrNull { it.type == "video" }
                Box(Modifier.fillMaxWidth().height(200.dp).background(CardBg, RoundedCornerShape(18.dp)), contentAlignment = Alignment.Center) {
                    if (shown != null) VideoPlayer(shown.uri, Modifier.fillMaxSize())
                    else Text("برای شروع یک کلیپ اضافه کنید", color = Color.Gray, fontSize = 13.sp)
                    Box(Modifier.align(Alignment.TopEnd).padding(10.dp)) { icons.openInFullIcon() }
                }
                Spacer(Modifier.height(10.dp))
                Text("مدت تایم‌لاین: ${clips.filter { it.type == "video" }.sumOf { it.durationSec }} ثانیه", color = Color.LightGray, fontSize = 12.sp)
                Spacer(Modifier.height(10.dp))
                for ((track, icon, addContent) in tracks) {
                    TimelineTrack(clips.filter { it.type == track }, selectedClipId, icon, addContent) { pickTrack.value = track }
                    Spacer(Modifier.height(8.dp))
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = {
                        val i = clips.indexOfFirst { it.id == selectedClipId.value }
                        if (i >= 0 && clips[i].durationSec > 1) {
                            val clip = clips[i]
                            val half = clip.durationSec / 2
                            clips[i] = clip.copy(durationSec = half)
                            clips.add(i + 1, clip.copy(id = System.nanoTime().toString(), durationSec = clip.durationSec - half))
                        }
                    }, content = icons.cutIcon)
                    IconButton(onClick = { clips.removeAll { it.id == selectedClipId.value } }, content = icons.deleteIcon)
                    IconButton(onClick = { pickTrack.value = "music" }, content = icons.musicNoteIcon)
                    Surface(Modifier.clickable { pickTrack.value = "video" }, shape = CircleShape, color = PrimaryOrange) { icons.addIcon() }
                }
            }
        }

        val track = pickTrack.value
        MediaPicker(if (track == "video") "video" else "audio", track != null) { uri ->
            if (uri != null && track != null) {
                val count = clips.count { it.type == track } + 1
                val name = mapOf("video" to "کلیپ", "voice" to "راوی", "music" to "موسیقی").getValue(track)
                clips += TimelineClipItem(System.nanoTime().toString(), uri, track, "$name $count")
            }
            pickTrack.value = null
        }
    }
}

@Composable
private fun TimelineTrack(
    clips: List<TimelineClipItem>,
    selectedClipId: androidx.compose.runtime.MutableState<String?>,
    icon: @Composable () -> Unit,
    addContent: @Composable RowScope.() -> Unit,
    onAdd: () -> Unit
) {
    Row(Modifier.fillMaxWidth().background(CardBg, RoundedCornerShape(14.dp)).padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
        icon()
        Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (clip in clips) {
                val selected = clip.id == selectedClipId.value
                Text(
                    "${clip.title} • ${clip.durationSec}s",
                    modifier = Modifier.background(DarkChipBg, RoundedCornerShape(8.dp))
                        .border(1.dp, if (selected) PrimaryOrange else Color.Transparent, RoundedCornerShape(8.dp))
                        .clickable { selectedClipId.value = clip.id }.padding(horizontal = 10.dp, vertical = 8.dp),
                    color = Color.White, fontSize = 11.sp
                )
            }
        }
        Spacer(Modifier.width(6.dp))
        OutlinedButton(onClick = onAdd, content = addContent)
    }
}
