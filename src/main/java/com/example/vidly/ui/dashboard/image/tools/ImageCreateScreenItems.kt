/*
 * Holds small composables and factory functions for the create-image card. Each chip reads and
 * writes a MutableState owned by ImageCreateScreen, so a change recomposes both the chip and the
 * sheet or field that share it. The factories return composable lambdas for a caller to place, and
 * the @Composable functions are placed directly. The private OptionChip gives all the simple chips
 * one look.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement

// The option chips of the create-image card; each sheet chip only raises its sheet's flag.

internal fun imageCreateScreenItemLambda3Factory(): @Composable () -> Unit = {
    Text("ایده‌ات را بنویس؛ مثلاً: شهری شناور در ابرها هنگام غروب", color = Color.Gray, fontSize = 13.sp)
}

/**
 * The lambda's receiver is LazyItemScope, so it can be passed straight as an item of a lazy row.
 */
internal fun imageCreateScreenRowItemLambda4Factory(): @Composable LazyItemScope.() -> Unit = {
    FilterChip(selected = false, onClick = {}, label = { Text("🇮🇷 پرامپت فارسی", fontSize = 11.sp) })
}

/**
 * Both states share the DarkChipBg container, so only the label's colour, orange when selected,
 * marks the selection.
 */
@Composable
private fun OptionChip(label: String, selected: Boolean = false, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, color = if (selected) PrimaryOrange else Color.White, fontSize = 11.sp) },
        colors = FilterChipDefaults.filterChipColors(containerColor = DarkChipBg, selectedContainerColor = DarkChipBg)
    )
}

@Composable
internal fun ImageCreateScreenPromptItem(prompt: MutableState<String>) =
    OptionChip("@المان") { prompt.value = "${prompt.value} @المان " }

/**
 * The label shows the current model title and updates when the sheet changes selectedModel.
 */
@Composable
internal fun ImageCreateScreenModelItem(showModelSheet: MutableState<Boolean>, selectedModel: MutableState<VidlyImageModel>) =
    OptionChip("🤖 " + selectedModel.value.title) { showModelSheet.value = true }

@Composable
internal fun ImageCreateScreenRatioItem(showRatioSheet: MutableState<Boolean>, selectedRatio: MutableState<Pair<String, String>>) =
    OptionChip("📐 " + selectedRatio.value.first) { showRatioSheet.value = true }

/** Each tap moves to the next quality: 1K → 2K → 4K → 1K. */
@Composable
internal fun ImageCreateScreenQualityItem(selectedQuality: MutableState<String>) =
    OptionChip("💎 " + selectedQuality.value, selected = selectedQuality.value != "1K") {
        // The chip is highlighted for any quality other than the default "1K".
        val qualities = listOf("1K", "2K", "4K")
        // For example, "2K" sits at index 1 and moves to 2, giving "4K", while "4K" wraps from 2
        // to 0, giving "1K". An unknown value gives indexOf -1 and so becomes "1K".
        selectedQuality.value = qualities[(qualities.indexOf(selectedQuality.value) + 1) % qualities.size]
    }

@Composable
internal fun ImageCreateScreenStyleItem(showStyleSheet: MutableState<Boolean>, selectedStyle: MutableState<String>) =
    OptionChip("🎨 " + selectedStyle.value) { showStyleSheet.value = true }

@Composable
internal fun ImageCreateScreenFaceItem(selectedFaceUri: MutableState<String?>, showFaceSheet: MutableState<Boolean>) {
    // The chip counts as selected whenever a face uri is set, and FaceChipLabel renders its label
    // from the same state.
    FilterChip(
        selected = selectedFaceUri.value != null,
        onClick = { showFaceSheet.value = true },
        label = { FaceChipLabel(selectedFaceUri) },
        colors = FilterChipDefaults.filterChipColors(containerColor = DarkChipBg)
    )
}

/** One card of the model sheet. */
@Composable
internal fun ModelCardContent(model: VidlyImageModel) {
    // Title and badge sit at opposite ends of one row, with the description and cost range below
    // them.
    Column(Modifier.fillMaxWidth().padding(14.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(model.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(model.badge, color = PrimaryOrange, fontSize = 11.sp)
        }
        Text(model.description, color = Color.LightGray, fontSize = 11.sp)
        Text(model.costRange, color = Color.Gray, fontSize = 10.sp)
    }
}
