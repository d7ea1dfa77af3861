/*
 * Shows a generated style-transfer image in a card, with save, share and delete buttons below it.
 * The class keeps the result file, a media manager, a context and a caller-owned generation state
 * in its constructor. Save and share pass the file to the media manager. Delete removes the file
 * and writes IDLE into the shared state, which recomposes every composable that reads it.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.media.VidlyMediaManager
import java.io.File

/**
 * The values are plain constructor properties, not remembered Compose state, so each instance is
 * bound to one file. generationState belongs to the caller; this class only writes to it.
 */
class StyleTransferResultContent(
    private val generatedFile: File,
    private val mediaManager: VidlyMediaManager,
    private val context: Context,
    private val generationState: MutableState<GenerationState>
) {

    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("✨ نتیجه تبدیل عکس به عکس",
                color = Color.Green,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold)

            Spacer(Modifier.height(10.dp))

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(260.dp),
                shape = RoundedCornerShape(18.dp)
            ) {
                // Coil loads the File asynchronously. Crop fills the fixed 260dp-tall card and
                // trims the edges when the image's aspect ratio differs from the card's.
                AsyncImage(
                    model = generatedFile,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(Modifier.height(14.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {

                // The toast appears as soon as saveToGallery returns, because the click handler
                // checks no result from it.
                IconButton(onClick = {
                    mediaManager.saveToGallery(generatedFile, "IMAGE")
                    Toast.makeText(context, "ذخیره شد 🖼️", Toast.LENGTH_SHORT).show()
                }) {
                    StyleTransferScreenIcons.saveIcon()
                }

                IconButton(onClick = {
                    mediaManager.shareFile(generatedFile, "IMAGE")
                }) {
                    StyleTransferScreenIcons.shareIcon()
                }

                // The file is deleted before the state resets to IDLE, so readers recompose only
                // after the media manager has been asked to remove it.
                IconButton(onClick = {
                    mediaManager.deleteMedia(generatedFile)
                    generationState.value = GenerationState.IDLE
                }) {
                    StyleTransferScreenIcons.deleteIcon()
                }
            }
        }
    }
}
