/*
 * Shows the saved history entries of one media category as a list of cards, each of which can be
 * opened, shared, transferred or deleted. ProjectCategoryScreen reads every entry from
 * HistoryManager, keeps the ones that match the requested type in Compose state, and renders each
 * one through ProjectListCard inside MainLayout. The card gets delete and transfer as callbacks,
 * so the screen owns changes to the list and the choice of route, while the card opens the media
 * viewer and shares by itself. After a delete, the screen reads the whole history again and
 * filters it again; replacing the state this way triggers recomposition.
 */
package com.example.vidly.ui.dashboard.profile

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.ui.dashboard.core.MainLayout
import java.io.File

@Composable
fun ProjectCategoryScreen(navController: NavController, type: String) {
    val context = LocalContext.current
    // Keying remember on the context keeps one HistoryManager across recompositions and builds a
    // new one only when the context changes.
    val historyManager = remember(context) { HistoryManager(context) }
    val mediaManager = remember(context) { VidlyMediaManager(context) }

    // فیلتر کردن آیتم‌ها بر اساس نوع
    var projects by remember {
        // An entry passes if its type equals the requested type, and the "MUSIC" category also
        // accepts "AUDIO". For example, type "MUSIC" keeps entries typed MUSIC or AUDIO, while
        // type "VIDEO" keeps only VIDEO entries. The list is computed once, when this state is
        // first remembered.
        mutableStateOf(historyManager.getAll().filter {
            it.type == type || (type == "MUSIC" && (it.type == "MUSIC" || it.type == "AUDIO"))
        })
    }

    // Any type other than the three known ones falls back to the generic heading.
    val title = when(type) {
        "VIDEO" -> "🎬 ویدیوهای من"
        "IMAGE" -> "🖼 تصاویر من"
        "MUSIC" -> "🎵 موسیقی‌های من"
        else -> "پروژه‌ها"
    }

    MainLayout(
        title,
        true,
        "category",
        { navController.popBackStack() },
        { navController.navigate(it) }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Background)
                .padding(16.dp)
        ) {
            // When the filter leaves nothing, a centered placeholder message appears instead of an
            // empty list.
            if (projects.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = "هنوز پروژه‌ای در این بخش ساخته نشده است", color = Color.Gray, fontSize = 14.sp)
                }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The delete callback removes the entry through HistoryManager and then
                    // rebuilds the list from getAll, rather than dropping the item locally, so the
                    // list shows what storage holds afterward. The transfer callback routes by
                    // category: IMAGE goes to create_video, VIDEO goes to create_music, and any
                    // other type, MUSIC included, goes to image_studio.
                    items(projects) { item ->
                        ProjectListCard(
                            item = item,
                            controller = navController,
                            onDelete = {
                                historyManager.delete(item.id)
                                projects = historyManager.getAll().filter {
                                    // This predicate must match the one used at first load, or the
                                    // list after a delete would show a different set of entries
                                    // than when the screen opened.
                                    it.type == type || (type == "MUSIC" && (it.type == "MUSIC" || it.type == "AUDIO"))
                                }
                            },
                            onTransfer = {
                                if (type == "IMAGE") navController.navigate("create_video")
                                else if (type == "VIDEO") navController.navigate("create_music")
                                else navController.navigate("image_studio")
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one history entry as a card with a type-dependent thumbnail, three lines of text and three
 * action buttons. The card handles viewing and sharing itself and passes transfer and delete to
 * the caller.
 */
@Composable
internal fun ProjectListCard(
    item: HistoryItem, 
    controller: NavController, 
    onDelete: () -> Unit, 
    onTransfer: () -> Unit
) {
    val context = LocalContext.current
    val mediaManager = remember(context) { VidlyMediaManager(context) }
    
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .border(1.dp, Color.White.copy(0.2f), RoundedCornerShape(22.dp))
            .clickable { 
                // When filePath is null, tapping the card does nothing. Uri.encode escapes "/", so
                // a path such as "/files/a.mp4" becomes "%2Ffiles%2Fa.mp4" and fills a single
                // route segment, with the type added as the next segment.
                item.filePath?.let { path ->
                    val encodedPath = Uri.encode(path)
                    controller.navigate("media_viewer/$encodedPath/${item.type}") 
                }
            },
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF120822))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(90.dp).clip(RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // A VIDEO with a thumbnail shows that thumbnail with a play overlay, and an IMAGE
                // with a filePath shows the file itself. Everything else, including MUSIC or AUDIO
                // entries and videos without a thumbnail, gets the gradient placeholder.
                if (item.type == "VIDEO" && item.thumbnailPath != null) {
                    AsyncImage(
                        model = item.thumbnailPath,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // The icon is drawn after the image in the same Box, so it sits on top, and
                    // its own Center alignment overrides the Box's TopStart.
                    Icon(
                        Icons.Default.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center).size(36.dp),
                        tint = Color.White
                    )
                } else if (item.type == "IMAGE" && item.filePath != null) {
                    AsyncImage(
                        model = java.io.File(item.filePath),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // موسیقی یا فایل بدون تصویر
                    Box(
                        modifier = Modifier.fillMaxSize().background(Brush.linearGradient(listOf(Color(0xFF0891B2), Color(0xFF10B981)))),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("🎧", fontSize = 32.sp)
                    }
                }
            }
            
            Spacer(Modifier.width(12.dp))
            
            // weight(1f) gives the text column only the width left between the thumbnail and the
            // buttons, so long titles cannot push the buttons off the card.
            Column(Modifier.weight(1f)) {
                // ifBlank treats a title of only whitespace as empty, so "  " shows the fallback
                // title.
                Text(
                    text = item.title.ifBlank { "پروژه Vidly AI" },
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                Spacer(Modifier.height(4.dp))
                // The model name and the cost are placed into the template as they are, with no
                // formatting.
                Text(
                    text = "${item.modelUsed} • ${item.cost} اعتبار",
                    color = Color(0xFFBB87FC),
                    fontSize = 11.sp
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = item.style,
                    color = Color.Gray,
                    fontSize = 10.sp
                )
            }
            
            // دکمه‌های عملیاتی
            Row(verticalAlignment = Alignment.Top) {
                // تبدیل به ویدیو یا فایل دیگر
                IconButton(onClick = onTransfer, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Default.SwapHoriz,
                        contentDescription = "Transfer", 
                        tint = Color.White, 
                        modifier = Modifier.size(18.dp)
                    )
                }
                
                // Share is skipped when filePath is null; otherwise the path is wrapped in a File
                // and passed to the media manager together with the entry's type.
                IconButton(onClick = {
                    item.filePath?.let { mediaManager.shareFile(File(it), item.type) }
                }, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Default.Share, 
                        contentDescription = "Download", 
                        tint = Color.White, 
                        modifier = Modifier.size(18.dp)
                    )
                }
                
                // The card does not remove itself; deletion and the list refresh happen in the
                // caller's callback.
                IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                    Icon(
                        Icons.Default.Delete, 
                        contentDescription = "Delete", 
                        tint = Color(0xFFFF4D4D), 
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
    }
}
