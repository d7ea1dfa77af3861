/*
 * Shows the history list from HistoryManager under chips that narrow it by item type. The list is
 * read into state once when the screen enters composition and read again only after a delete here,
 * so it mirrors storage after each removal. The chip choice is separate state, and the visible
 * list is worked out from both on every recomposition. Each row is a ProjectListCard that gets the
 * nav controller plus a delete callback and a hand-over callback.
 */
package com.example.vidly.ui.dashboard.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.ui.dashboard.core.MainLayout

/** Filter chips: the label and the item types each one shows (null = all). */
private val HistoryFilters = listOf(
    "همه" to null,
    "ویدیو" to listOf("VIDEO"),
    "تصویر" to listOf("IMAGE"),
    "موسیقی" to listOf("MUSIC", "AUDIO")
)

/**
 * Everything the tools saved, newest first, filtered by type; each item opens in the media viewer
 * and can be shared, deleted or taken on to another tool.
 */
@Composable
fun HistoryScreen(navController: NavController) {
    val context = LocalContext.current
    val historyManager = remember(context) { HistoryManager(context) }
    // Kept across recompositions and refreshed from HistoryManager only in onDelete below.
    var items by remember { mutableStateOf(historyManager.getAll()) }
    // Starts on the first chip, whose null type list lets every item through.
    var filter by remember { mutableStateOf(HistoryFilters[0]) }
    // A null type list shows everything; otherwise the item's type must be in the list. For
    // example, the music chip shows both "MUSIC" and "AUDIO" items and hides "VIDEO" and "IMAGE"
    // ones.
    val shown = items.filter { item -> filter.second?.contains(item.type) ?: true }

    // Back pops the stack, and the route lambda navigates to whatever route it is given.
    MainLayout("تاریخچه", true, "history", { navController.popBackStack() }, { navController.navigate(it) }) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Background)
                .padding(16.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Pairs compare by label and list, so exactly the tapped chip is drawn as
                // selected.
                HistoryFilters.forEach { option ->
                    FilterChip(
                        selected = filter == option,
                        onClick = { filter = option },
                        label = { Text(option.first) },
                        colors = FilterChipDefaults.filterChipColors(
                            labelColor = Color.LightGray,
                            selectedContainerColor = Color(0xFF7038FF),
                            selectedLabelColor = Color.White
                        )
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // Also shown when history has items but none of the chosen type, e.g. only videos
            // while the image chip is on.
            if (shown.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("هنوز چیزی در تاریخچه نیست", color = Color.Gray, fontSize = 14.sp)
                }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Rows are keyed by item id so they keep their identity when a delete shifts
                    // the list. onDelete removes the record, then re-reads the whole list, which
                    // recomputes shown and possibly the empty state.
                    items(shown, key = { it.id }) { item ->
                        ProjectListCard(
                            item = item,
                            controller = navController,
                            onDelete = {
                                historyManager.delete(item.id)
                                items = historyManager.getAll()
                            },
                            // The same hand-over as the project lists: an image goes on to video,
                            // a video to music, anything else to the image studio.
                            onTransfer = {
                                navController.navigate(
                                    when (item.type) {
                                        "IMAGE" -> "create_video"
                                        "VIDEO" -> "create_music"
                                        else -> "image_studio"
                                    }
                                )
                            }
                        )
                    }
                }
            }
        }
    }
}
