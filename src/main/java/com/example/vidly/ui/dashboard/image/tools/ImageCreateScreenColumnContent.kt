/*
 * Lays out the image-creation controls in a padded column: a tall prompt field bound to
 * promptDelegate, then a horizontally scrolling row of chips below it. Each chip receives only the
 * MutableState holders it reads or writes, so the caller owns all state and sees every edit
 * directly. This composable passes the show-sheet flags on but draws no sheet itself. Only the
 * prompt field reacts to isGenerating.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.Pair

/**
 * As a ColumnScope extension it can only be called inside a parent Column, where the inner Column
 * it emits becomes one child.
 */
@Composable
internal fun ColumnScope.ImageCreateScreenColumnContent(
    isGenerating: Boolean,
    promptDelegate: MutableState<String>,
    showModelSheetDelegate: MutableState<Boolean>,
    selectedModelDelegate: MutableState<VidlyImageModel>,
    showRatioSheetDelegate: MutableState<Boolean>,
    selectedRatioDelegate: MutableState<Pair<String, String>>,
    selectedQualityDelegate: MutableState<String>,
    showStyleSheetDelegate: MutableState<Boolean>,
    selectedStyleDelegate: MutableState<String>,
    selectedFaceUriDelegate: MutableState<String?>,
    showFaceSheetDelegate: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.Companion.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Every keystroke is written straight into promptDelegate, and the field is disabled while
        // isGenerating is true, so the prompt stays fixed during a run. Container and border are
        // transparent in both focus states, leaving only the white text visible.
        OutlinedTextField(
            value = promptDelegate.value,
            onValueChange = { promptDelegate.value = it },
            modifier = Modifier.Companion.fillMaxWidth().height(110.dp),
            enabled = !isGenerating,
            placeholder = imageCreateScreenItemLambda3Factory(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.Companion.White,
                unfocusedTextColor = Color.Companion.White,
                focusedContainerColor = Color.Companion.Transparent,
                unfocusedContainerColor = Color.Companion.Transparent,
                focusedBorderColor = Color.Companion.Transparent,
                unfocusedBorderColor = Color.Companion.Transparent
            )
        )
        Spacer(modifier = Modifier.Companion.height(10.dp))
        // The row composes items lazily as they scroll into view, and the order of the item calls
        // below is the left-to-right order on screen.
        LazyRow(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item { ImageCreateScreenPromptItem(promptDelegate) }
            // This slot takes a prebuilt content lambda from a factory instead of an inline block,
            // and it receives no state.
            item(content = imageCreateScreenRowItemLambda4Factory())
            // The model, ratio and style chips each get a show flag and a selection holder, while
            // the quality chip gets only its selection.
            item { ImageCreateScreenModelItem(showModelSheetDelegate, selectedModelDelegate) }
            item { ImageCreateScreenRatioItem(showRatioSheetDelegate, selectedRatioDelegate) }
            item { ImageCreateScreenQualityItem(selectedQualityDelegate) }
            item { ImageCreateScreenStyleItem(showStyleSheetDelegate, selectedStyleDelegate) }
            item {
                ImageCreateScreenFaceItem(
                    selectedFaceUriDelegate,
                    showFaceSheetDelegate
                )
            }
        }
    }
}
