/*
 * Composable success screen for a generated image: a green heading, the image in a fixed-height
 * card, and a row of four icon actions. The actions act on the same generatedFile through
 * mediaManager to save it to the gallery, share it or delete it, or use navController to open
 * history. The generationState passed in from the caller is written only by the delete action,
 * which resets it to IDLE.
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
import androidx.compose.material3.Card
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Share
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
 * As an extension on ColumnScope, this can only be called from inside a Column's content lambda;
 * it places its own nested Column there.
 */
@Composable
fun ColumnScope.SuccessContent(
    context: Context,
    mediaManager: VidlyMediaManager,
    generatedFile: File,
    navController: NavController,
    generationState: MutableState<GenerationState>
) {

    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            text = "✨ تصویر تولیدشده با موفقیت",
            color = Color.Green,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(10.dp))

        // The card has a fixed 260dp height, so the image drawn by GeneratedImageContent is
        // limited to that height whatever the file's size.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(260.dp),
            shape = RoundedCornerShape(18.dp)
        ) {
            GeneratedImageContent(generatedFile)
        }

        Spacer(Modifier.height(14.dp))

        // ✅ اکشن‌ها
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // The toast appears only when saveToGallery returns a non-null Uri; a null result
            // produces no message at all. The "IMAGE" tag is passed as given.
            IconButton(
                onClick = {
                    val galleryUri = mediaManager.saveToGallery(generatedFile, "IMAGE")
                    if (galleryUri != null) {
                        Toast
                            .makeText(
                                context,
                                "در گالری ذخیره شد 🖼️",
                                Toast.LENGTH_SHORT
                            )
                            .show()
                    }
                }
            ) { saveIcon() }

            // Sharing passes the same "IMAGE" tag used for saving, so both calls treat the file as
            // an image.
            IconButton(
                onClick = {
                    mediaManager.shareFile(generatedFile, "IMAGE")
                }
            ) { shareIcon() }

            // The "history" route must exist in the NavController's graph; navigating to an
            // unknown route throws IllegalArgumentException.
            IconButton(
                onClick = {
                    navController.navigate("history")
                }
            ) { historyIcon() }

            // The file is deleted first and the state is set to IDLE afterwards. deleteMedia's
            // result is never checked, so the state is reset even if deletion fails.
            IconButton(
                onClick = {
                    mediaManager.deleteMedia(generatedFile)
                    generationState.value = GenerationState.IDLE
                }
            ) { deleteIcon() }
        }
    }
}

/**
 * Small icon helpers for the action buttons. Each carries a contentDescription for accessibility,
 * and delete is tinted red while the others are white.
 */
@Composable private fun saveIcon() = Icon(Icons.Default.Download, contentDescription = "ذخیره", tint = Color.White)
@Composable private fun shareIcon() = Icon(Icons.Default.Share, contentDescription = "اشتراک‌گذاری", tint = Color.White)
@Composable private fun historyIcon() = Icon(Icons.Default.History, contentDescription = "تاریخچه", tint = Color.White)
@Composable private fun deleteIcon() = Icon(Icons.Default.Delete, contentDescription = "حذف", tint = Color.Red)
