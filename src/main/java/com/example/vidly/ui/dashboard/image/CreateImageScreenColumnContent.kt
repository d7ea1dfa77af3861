/*
 * Shows a generated image file in a fixed-height card, with a row of four icon actions beneath it.
 * Saving and sharing go through VidlyMediaManager with the "IMAGE" tag. The history action
 * navigates to a route, and delete removes the file and writes IDLE into the caller's generation
 * state. Each click handler is built inside remember, keyed on what it captures, and each icon
 * comes from a private object of fixed composable lambdas.
 */
package com.example.vidly.ui.dashboard.image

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
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.ui.dashboard.image.tools.GeneratedImageContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon

// Card content for a freshly generated image: preview plus save, share, history and delete actions.
/**
 * Lays itself out in its own padded Column.
 */
@Composable
private fun CreateImageScreenColumnContent(
    generatedFile: java.io.File,
    mediaManager: VidlyMediaManager,
    context: android.content.Context,
    navController: androidx.navigation.NavController,
    generationState: androidx.compose.runtime.MutableState<GenerationState>,
) {
        Column(
            modifier = androidx.compose.ui.Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Green bold heading above the preview, centred by the Column's horizontal alignment.
            Text(
                text = "✨ تصویر تولیدشده جدید",
                color = androidx.compose.ui.graphics.Color.Green,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = androidx.compose.ui.Modifier.height(10.dp))
            // The card spans the full width but is capped at 260dp tall, so GeneratedImageContent
            // is drawn within that fixed box whatever the image's own aspect.
            Card(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .height(260.dp),
                shape = RoundedCornerShape(18.dp),
            ) {
                GeneratedImageContent(generatedFile)
            }
            Spacer(modifier = androidx.compose.ui.Modifier.height(14.dp))
            // SpaceEvenly spreads the four buttons with equal gaps, so adding or removing one
            // re-spaces the rest without other changes.
            Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // remember keys on mediaManager, generatedFile and context, so the handler is
                // rebuilt when any of them changes and reused across other recompositions.
                IconButton(
                    onClick = remember(
                        mediaManager,
                        generatedFile,
                        context,
                    ) {
                        {
                            // A non-null return from saveToGallery counts as success and shows the
                            // success toast. A null return shows the failure toast instead.
                            if (mediaManager.saveToGallery(generatedFile, "IMAGE") != null) {
                                android.widget.Toast.makeText(
                                    context,
                                    "تصویر در گالری ذخیره شد 🖼️",
                                    android.widget.Toast.LENGTH_SHORT,
                                ).show()
                            } else {
                                android.widget.Toast.makeText(
                                    context,
                                    "خطا در ذخیره گالری",
                                    android.widget.Toast.LENGTH_SHORT,
                                ).show()
                            }
                        }
                    },
                    content = CreateImageScreenIcons.`lambda-1`,
                )
                // Keyed on the manager and file only, because sharing needs no Context here.
                IconButton(
                    onClick = remember(
                        mediaManager,
                        generatedFile,
                    ) {
                        { mediaManager.shareFile(generatedFile, "IMAGE") }
                    },
                    content = CreateImageScreenIcons.`lambda-2`,
                )
                // Opens the "history" route on the passed NavController; this card's state is left
                // untouched.
                IconButton(
                    onClick = remember(
                        navController,
                    ) {
                        { navController.navigate("history") }
                    },
                    content = CreateImageScreenIcons.`lambda-3`,
                )
                // The remember keys cover mediaManager, generatedFile and context but not
                // generationState, which the handler also captures.
                IconButton(
                    onClick = remember(
                        mediaManager,
                        generatedFile,
                        context,
                    ) {
                        {
                            // The state is reset to IDLE and the toast shown after deleteMedia
                            // returns, whatever its outcome, since the result is not checked.
                            mediaManager.deleteMedia(generatedFile)
                            generationState.value = GenerationState.IDLE
                            android.widget.Toast.makeText(
                                context,
                                "تصویر حذف شد",
                                android.widget.Toast.LENGTH_SHORT,
                            ).show()
                        }
                    },
                    content = CreateImageScreenIcons.`lambda-4`,
                )
            }
        }
}

/** The action icons of the card above. */
private object CreateImageScreenIcons {
    /**
     * Each icon is a val on an object, so every recomposition passes the same lambda instance as
     * the button content. Three icons are tinted white, and delete is tinted red.
     */
    val `lambda-1`: @Composable () -> Unit = { Icon(Icons.Default.Download, contentDescription = null, tint = androidx.compose.ui.graphics.Color.White) }
    val `lambda-2`: @Composable () -> Unit = { Icon(Icons.Default.Share, contentDescription = null, tint = androidx.compose.ui.graphics.Color.White) }
    val `lambda-3`: @Composable () -> Unit = { Icon(Icons.Default.History, contentDescription = null, tint = androidx.compose.ui.graphics.Color.White) }
    val `lambda-4`: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = null, tint = androidx.compose.ui.graphics.Color.Red) }
}
