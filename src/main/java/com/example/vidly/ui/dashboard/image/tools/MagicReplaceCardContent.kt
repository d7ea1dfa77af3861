/*
 * Shows the result of a finished area edit as a card inside a column. The card has a header, a
 * preview decoded from the generated file, and a row of actions. The save, share and delete
 * actions hand that same file to the media manager, and history navigates to another route. Delete
 * also asks the view model to reset its state after the file has been handed off.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel
import java.io.File

/**
 * The ColumnScope receiver means this can only be called from inside a Column's content. The
 * generatedFile is read once for the preview and passed unchanged to the save, share and delete
 * actions.
 */
@Composable
fun ColumnScope.MagicReplaceCardContent(
    generatedFile: File,
    mediaManager: VidlyMediaManager,
    context: Context,
    navController: NavController,
    viewModel: ImageStudioViewModel
) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // ✅ Success Header
        Text(
            text = "✨ ویرایش ناحیه‌ای با موفقیت ساخته شد",
            color = Color.Green,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(10.dp))

        // ✅ Image Preview (Real File)
        Card(
            shape = RoundedCornerShape(18.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(260.dp)
        ) {
            // The file is decoded inside composition, so the decode runs again whenever this
            // Card's content recomposes. decodeFile returns null when the path can't be opened or
            // its bytes aren't a decodable image, and that null selects the error branch.
            val bmp = BitmapFactory.decodeFile(generatedFile.absolutePath)

            if (bmp != null) {
                // ContentScale.Fit keeps the whole image visible inside the 260dp-high card. When
                // the aspect ratios differ, the image is letterboxed rather than cropped.
                Image(
                    painter = BitmapPainter(bmp.asImageBitmap()),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // The error text fills the same fixed card area, so the layout keeps the same
                // height whether or not decoding succeeded.
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { Text("❌ خطا در بارگذاری فایل", color = Color.Red) }
            }
        }

        // In the action row below, the save toast appears right after saveToGallery returns,
        // without looking at any outcome. Delete calls deleteMedia before resetState. History
        // navigates by the plain route string "history", which must match a destination registered
        // on navController.
        Spacer(Modifier.height(14.dp))

        // 🔥 Action Bar (Save, Share, History, Delete)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // ✅ Save
            IconButton(
                onClick = {
                    mediaManager.saveToGallery(generatedFile, "IMAGE")
                    Toast.makeText(
                        context,
                        "در گالری ذخیره شد 🖼️",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            ) { Icon(Icons.Default.Save, null) }

            // ✅ Share
            IconButton(
                onClick = {
                    mediaManager.shareFile(generatedFile, "IMAGE")
                }
            ) { Icon(Icons.Default.Share, null) }

            // ✅ History
            IconButton(
                onClick = {
                    navController.navigate("history")
                }
            ) { Icon(Icons.Default.History, null) }

            // ✅ Delete
            IconButton(
                onClick = {
                    mediaManager.deleteMedia(generatedFile)
                    viewModel.resetState()
                }
            ) { Icon(Icons.Default.Delete, null) }
        }
    }
}
