/*
 * Holds pieces of the image edit screen: a result card, a prompt field, ratio and format choices,
 * and small factories for prompt cards and click handlers. None of them own state. Each reads and
 * writes the MutableState values its caller passes in, so choices made here reach the generation
 * request through the caller. The icon and placeholder lambdas come from the
 * `ComposableSingletons$ImageEditScreenKt` class of this package. The private OptionChip here
 * selects by comparing its label with a String state.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.media.VidlyMediaManager
import java.io.File

/** Result card of the image edit screen: the edited image with save, share and delete. */
@Composable
internal fun ImageEditScreenPart2(
    generatedFile: File,
    mediaManager: VidlyMediaManager,
    context: Context,
    generationState: MutableState<GenerationState>
) {
    // This card is shown for a finished edit and works on the local file that the caller builds
    // from the result url.
    Column(Modifier.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("✨ عکس ویرایش‌شده آماده است", color = Color.Green, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Card(Modifier.fillMaxWidth().height(260.dp), shape = RoundedCornerShape(18.dp)) {
            GeneratedImageContent(generatedFile)
        }
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // The toast appears only when saveToGallery returns non-null; a null result shows
            // nothing.
            IconButton(onClick = {
                if (mediaManager.saveToGallery(generatedFile, "IMAGE") != null) {
                    Toast.makeText(context, "در گالری ذخیره شد 🖼️", Toast.LENGTH_SHORT).show()
                }
            }, content = `ComposableSingletons$ImageEditScreenKt`.downloadIcon)
            // Sharing is handed entirely to the media manager with the "IMAGE" type.
            IconButton(onClick = { mediaManager.shareFile(generatedFile, "IMAGE") }, content = `ComposableSingletons$ImageEditScreenKt`.shareIcon)
            // The file is deleted first, and then the state goes back to IDLE, which removes this
            // card on the next recomposition.
            IconButton(onClick = {
                mediaManager.deleteMedia(generatedFile)
                generationState.value = GenerationState.IDLE
            }, content = `ComposableSingletons$ImageEditScreenKt`.deleteIcon)
        }
    }
}

/** The edit description field; locked while generating. */
@Composable
internal fun ImageEditScreenPart6(isGenerating: Boolean, prompt: MutableState<String>) {
    // Disabling the field while generating keeps the prompt fixed for the request in flight.
    // Transparent containers and borders let the field blend into the card around it.
    OutlinedTextField(
        value = prompt.value,
        onValueChange = { prompt.value = it },
        modifier = Modifier.fillMaxWidth().height(110.dp).padding(4.dp),
        enabled = !isGenerating,
        placeholder = `ComposableSingletons$ImageEditScreenKt`.promptPlaceholder,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            focusedBorderColor = Color.Transparent,
            unfocusedBorderColor = Color.Transparent
        )
    )
}

/** Output ratio and file format chips, and the model row that opens the model sheet. */
@Composable
internal fun ImageEditScreenPart7(
    aspectRatios: List<String>,
    selectedRatio: MutableState<String>,
    selectedFormat: MutableState<String>,
    showModelSheet: MutableState<Boolean>,
    selectedVidlyModel: MutableState<String>
) {
    Column(Modifier.padding(14.dp)) {
        Text("نسبت عکس", color = Color.LightGray, fontSize = 12.sp)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected when its label equals selectedRatio, so "16:9" highlights only
            // the "16:9" chip.
            items(aspectRatios) { ratio -> OptionChip(ratio, selectedRatio) }
        }
        Spacer(Modifier.height(8.dp))
        Text("فرمت فایل", color = Color.LightGray, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The formats are fixed. A selectedFormat value that is neither "PNG" nor "JPG" leaves
            // both chips unselected.
            listOf("PNG", "JPG").forEach { format -> OptionChip(format, selectedFormat) }
        }
        Spacer(Modifier.height(8.dp))
        // The whole card is the tap target, and it only raises showModelSheet; the sheet itself is
        // composed by the caller.
        Card(
            modifier = Modifier.fillMaxWidth().clickable { showModelSheet.value = true },
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = DarkChipBg)
        ) {
            Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("مدل", color = Color.Gray, fontSize = 13.sp)
                // The model is shown as the raw string held in selectedVidlyModel.
                Text(selectedVidlyModel.value, color = PrimaryOrange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun OptionChip(label: String, selected: MutableState<String>) {
    // Tapping the selected chip writes the same value again, so a chip can never be deselected and
    // exactly one matching label stays highlighted.
    FilterChip(
        selected = selected.value == label,
        onClick = { selected.value = label },
        label = ChipLabelContent(label),
        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = PrimaryOrange, labelColor = Color.White)
    )
}

/**
 * This returns the handler without running it, and the caller passes it as onClick.
 */
internal fun SelectedCategoryClick(category: String, selectedCategory: MutableState<String>): () -> Unit =
    { selectedCategory.value = category }

internal fun ChipLabelContent(label: String): @Composable () -> Unit = { Text(label, fontSize = 12.sp) }

/**
 * The whole prompt is replaced rather than appended to, and a toast confirms the insert.
 */
internal fun PromptItemClick(item: PopularPromptItem, context: Context, prompt: MutableState<String>): () -> Unit = {
    prompt.value = item.prompt
    Toast.makeText(context, "پرامپت درج شد ✨", Toast.LENGTH_SHORT).show()
}

/**
 * The ColumnScope receiver lets the result be passed as Card content. The title is cut to one line
 * and the prompt to two lines with an ellipsis.
 */
internal fun PromptCardContent(item: PopularPromptItem): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(10.dp)) {
        Text(item.title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Spacer(Modifier.height(4.dp))
        Text(item.prompt, color = Color.Gray, fontSize = 10.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
internal fun ImageEditModelChipContent(model: String) {
    // This is plain bold text with padding, with no selection state of its own.
    Text(model, modifier = Modifier.padding(14.dp), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}
