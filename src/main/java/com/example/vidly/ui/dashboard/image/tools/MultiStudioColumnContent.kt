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
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.media.VidlyMediaManager
import java.io.File

/**
 * Result panel for one generated image. It needs a ColumnScope receiver, so it can only be placed
 * inside a Column. The caller's state is reset from the delete button.
 */
@Composable
fun ColumnScope.MultiStudioColumnContent(
    generatedFile: File,
    manager: VidlyMediaManager,
    context: Context,
    state: MutableState<GenerationState>
) {
    Column(
        Modifier.padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            "\u2728 \u0632\u0627\u0648\u06cc\u0647 \u062c\u062f\u06cc\u062f \u062f\u0648\u0631\u0628\u06cc\u0646 \u062a\u0648\u0644\u06cc\u062f \u0634\u062f",
            color = Color.Green,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(10.dp))

        // The preview card has a fixed 260dp height, so images of any aspect ratio get the same
        // space in the layout.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(260.dp),
            shape = RoundedCornerShape(18.dp)
        ) {
            GeneratedImagePreview(generatedFile)
        }

        Spacer(Modifier.height(14.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // The toast is shown right after saveToGallery returns, and nothing here checks
            // whether the save worked.
            IconButton(onClick = {
                manager.saveToGallery(generatedFile, "IMAGE")
                Toast.makeText(
                    context,
                    "\u062f\u0631 \u06af\u0627\u0644\u0631\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f \ud83d\uddbc\ufe0f",
                    Toast.LENGTH_SHORT
                ).show()
            }) { SaveIconContent() }

            IconButton(onClick = {
                manager.shareFile(generatedFile, "IMAGE")
            }) { ShareIconContent() }

            // The file is deleted first, then the shared state is set to IDLE. Share and save
            // leave the state as it is.
            IconButton(onClick = {
                manager.deleteMedia(generatedFile)
                state.value = GenerationState.IDLE
            }) { DeleteIconContent() }
        }
    }
}
