/*
 * Builds the pieces of the product photo screen: a package card's text, the finished shot with its
 * actions, the input options, and the model and quality picker. Each piece writes straight into
 * the MutableState holders it is handed and keeps none of its own, so the caller owns every choice
 * and sees a change on its next recomposition. The result card's delete action also resets the
 * shared GenerationState to IDLE.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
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

/** A package card's text: title and tag, then its description. */
@Composable
internal fun ProductPackageCardContent(pp: ProductPackage, isSelected: Boolean, selectedPackage: MutableState<ProductPackage>) {
    Column(Modifier.padding(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Only the title's colour marks the selected package; the tag stays purple either way.
            Text(pp.title, color = if (isSelected) PrimaryOrange else Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(pp.badge, color = VidlyPurple, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(6.dp))
        // Long descriptions stop at four lines with an ellipsis instead of growing the card.
        Text(pp.description, color = Color.Gray, fontSize = 10.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
    }
}

/** The generated product shot with save, share and delete. */
@Composable
internal fun ColumnScope.ProductImageCardContent(
    file: File,
    media: VidlyMediaManager,
    context: Context,
    state: MutableState<GenerationState>
) {
    Column(Modifier.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("✨ عکس محصول آماده شد", color = Color.Green, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        // The preview gets a fixed 260 dp tall box, whatever the image's own proportions are.
        Card(Modifier.fillMaxWidth().height(260.dp), shape = RoundedCornerShape(18.dp)) { GeneratedImagePreview(file) }
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // A toast appears only when saveToGallery returns non-null. A null result shows no
            // message at all.
            IconButton(onClick = {
                if (media.saveToGallery(file, "IMAGE") != null) {
                    Toast.makeText(context, "در گالری ذخیره شد 🖼️", Toast.LENGTH_SHORT).show()
                }
            }, content = productLambda1)
            // The literal type "IMAGE" is passed to both share and save.
            IconButton(onClick = { media.shareFile(file, "IMAGE") }, content = productLambda2)
            // The file is deleted first and the state is then set to IDLE. The reset runs whatever
            // deleteMedia does, so the state leaves SUCCESS even if the file was not removed.
            IconButton(onClick = {
                media.deleteMedia(file)
                state.value = GenerationState.IDLE
            }, content = productLambda3)
        }
    }
}

/** The product photo, how many shots, the creative direction and whether a model is in the shot. */
@Composable
internal fun ColumnScope.ProductOptionsContent(
    isGenerating: Boolean,
    openImagePicker: MutableState<Boolean>,
    productImageUri: MutableState<String?>,
    outputCount: MutableState<Int>,
    creativeDirection: MutableState<String>,
    includeModelInShot: MutableState<Boolean>,
) {
    Column(Modifier.padding(16.dp)) {
        Text("عکس مرجع محصول", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Card(
            Modifier.fillMaxWidth().height(160.dp).clickable { openImagePicker.value = true },
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = DarkChipBg)
        ) { with(ImageCardContent(productImageUri)) { invoke() } }
        Spacer(Modifier.height(14.dp))
        Text("تعداد خروجی", color = Color.LightGray, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chips cover one to four outputs. A count outside that range leaves every chip
            // unselected.
            listOf(1, 2, 3, 4).forEach { count ->
                FilterChip(selected = outputCount.value == count, onClick = { outputCount.value = count }, label = { Text("$count") })
            }
        }
        Spacer(Modifier.height(10.dp))
        // Only this text field is disabled while generating. The picker card, count chips and
        // switch stay active.
        OutlinedTextField(
            value = creativeDirection.value,
            onValueChange = { creativeDirection.value = it },
            modifier = Modifier.fillMaxWidth().height(90.dp),
            enabled = !isGenerating,
            placeholder = productLambda5,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = DarkChipBg,
                unfocusedContainerColor = DarkChipBg
            )
        )
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("مدل انسانی در عکس", color = Color.White, fontSize = 13.sp)
            Switch(checked = includeModelInShot.value, onCheckedChange = { includeModelInShot.value = it })
        }
    }
}

/** The model (opens the model sheet) and the output quality. */
@Composable
internal fun ColumnScope.QualityContent(
    showModelSheet: MutableState<Boolean>,
    selectedVidlyModel: MutableState<String>,
    selectedQuality: MutableState<String>,
) {
    Column(Modifier.padding(16.dp)) {
        // clickable comes before the vertical padding, so the 6 dp of padding is part of the touch
        // area that opens the model sheet.
        Row(
            Modifier.fillMaxWidth().clickable { showModelSheet.value = true }.padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text("مدل", color = Color.LightGray, fontSize = 12.sp)
            // The model is shown as the stored string, with no lookup.
            Text(selectedVidlyModel.value, color = PrimaryOrange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        Text("کیفیت خروجی", color = Color.LightGray, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // As with the counts, the stored string must equal one of these labels for a chip to
            // show as selected.
            listOf("1K", "2K", "4K").forEach { quality ->
                FilterChip(selected = selectedQuality.value == quality, onClick = { selectedQuality.value = quality }, label = { Text(quality) })
            }
        }
    }
}
