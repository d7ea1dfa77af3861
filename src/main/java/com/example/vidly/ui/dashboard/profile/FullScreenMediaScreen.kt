/*
 * Shows one file given a path and a type string. The type picks the image, video or audio player,
 * and the same string is passed on to share and save. Saving reports both outcomes by a toast,
 * judged by whether saveToGallery returned null.
 */
package com.example.vidly.ui.dashboard.profile

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.ui.components.AudioPlayer
import com.example.vidly.ui.components.VideoPlayer
import com.example.vidly.ui.dashboard.core.MainLayout
import java.io.File

/**
 * One saved file on its own: an image, a video or an audio track by its type, with share and save
 * to the gallery.
 */
@Composable
fun FullScreenMediaScreen(navController: NavController, path: String, type: String) {
    val context = LocalContext.current
    // The media manager is remembered per context, so it is not rebuilt on every recomposition.
    val mediaManager = remember(context) { VidlyMediaManager(context) }
    // The File is rebuilt from path on each recomposition. It serves the title, the image, sharing
    // and saving, while the two players get the path string instead.
    val file = File(path)

    // The back action pops the back stack, and routes requested by the layout go straight to
    // navigate.
    MainLayout(
        file.name,
        true,
        "media_viewer",
        { navController.popBackStack() },
        { navController.navigate(it) },
        actions = {
            IconButton(onClick = { mediaManager.shareFile(file, type) }) {
                Icon(Icons.Default.Share, contentDescription = "اشتراک‌گذاری", tint = Color.White)
            }
            IconButton(onClick = {
                val saved = mediaManager.saveToGallery(file, type) != null
                Toast.makeText(context, if (saved) "در گالری ذخیره شد" else "ذخیره در گالری ناموفق بود", Toast.LENGTH_SHORT).show()
            }) {
                Icon(Icons.Default.Download, contentDescription = "ذخیره در گالری", tint = Color.White)
            }
        }
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black).padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // Only the player choice upper-cases type, so any casing of image or video matches
            // here. Every other value, unknown ones included, falls to the audio player. Share and
            // save get type exactly as passed.
            when (type.uppercase()) {
                "IMAGE" -> AsyncImage(file, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                "VIDEO" -> VideoPlayer(path, Modifier.fillMaxWidth().height(300.dp))
                else -> AudioPlayer(path)
            }
        }
    }
}
