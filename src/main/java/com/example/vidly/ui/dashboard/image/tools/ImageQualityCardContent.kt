/*
 * Shows the outcome of an image generation as a card: a header line, a fixed-height preview of the
 * generated file, and a row of four icon actions. Save to gallery (followed by a toast), share,
 * navigate to history, and delete. The file, media manager, context and nav controller are fixed
 * at construction, and every action works on that same file. The generation state is shared with
 * the caller, and only the delete action writes to it.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.media.VidlyMediaManager
import java.io.File

/**
 * Dependencies are captured once, so one instance always targets the single file it was built
 * with.
 */
internal class ImageQualityCardContent(
    private val generatedFile: File,
    private val mediaManager: VidlyMediaManager,
    private val context: Context,
    private val navController: NavController,
    private val generationState: MutableState<GenerationState>
) {
    /**
     * As an operator, the instance is called like a function inside composition to draw the card.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(Modifier.padding(14.dp), Arrangement.Top, Alignment.CenterHorizontally) {
                    Text("✨ تصویر با وضوح 4K تولید شد", color = Color.Green, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(10.dp))
                    // The preview fills the width at a fixed 260dp height, and
                    // GeneratedImageContent renders the file itself.
                    Card(modifier = Modifier.fillMaxWidth().height(260.dp), shape = RoundedCornerShape(18.dp)) { GeneratedImageContent(generatedFile) }
                    Spacer(modifier = Modifier.height(14.dp))
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly, Alignment.Top) {
                        // The toast is shown right after saveToGallery returns, and no result from
                        // the save is checked here.
                        IconButton(onClick = { mediaManager.saveToGallery(generatedFile, "IMAGE"); Toast.makeText(context, "فایل 4K ذخیره شد 🖼️", Toast.LENGTH_SHORT).show() }) { Icon(Icons.Default.Download, contentDescription = null) }
                        IconButton(onClick = { mediaManager.shareFile(generatedFile, "IMAGE") }) { Icon(Icons.Default.Share, contentDescription = null) }
                        // The route string "history" must match a destination registered in
                        // navController's graph.
                        IconButton(onClick = { navController.navigate("history") }) { Icon(Icons.Default.History, contentDescription = null) }
                        // The file is deleted first, then the shared state is reset to IDLE, so
                        // whoever observes generationState sees the idle state.
                        IconButton(onClick = { mediaManager.deleteMedia(generatedFile); generationState.value = GenerationState.IDLE }) { Icon(Icons.Default.Delete, contentDescription = null) }
                    }
                }
    }
}
