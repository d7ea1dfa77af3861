/*
 * Draws one cell of the camera-angle grid as a filter chip. It reads the item at index as a
 * CameraAnglePreset and marks the chip selected when its id matches the preset held in
 * selectedPreset. A click passes that state, the preset and both custom-value states to
 * selectPreset. The icon sits above a small label.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Renders one camera angle preset as a selectable filter chip in the grid.
@Composable
fun LazyGridItemScope.MultiStudioItemContent(
    items: List<Any>,
    selectedPreset: MutableState<CameraAnglePreset>,
    customAngle: MutableState<Float>,
    customElevation: MutableState<Float>,
    index: Int
) {
        // The cast throws if the item at index is not a CameraAnglePreset, and the list lookup
        // throws if index is out of range.
        val preset = items[index] as CameraAnglePreset
        // Matching by id means another instance with the same id still counts as selected.
        val isSelected = selectedPreset.value.id == preset.id
        // Both container colors resolve to DarkChipBg when selected, so the selected chip looks
        // the same whichever one the chip uses.
        FilterChip(
            selected = isSelected,
            onClick = { selectPreset(selectedPreset, preset, customAngle, customElevation) },
            label = {
                            Column(
                                modifier = Modifier.padding(vertical = 1.dp)
                            ) {
                                // The icon text is shown as given, at 10sp.
                                Text(
                                    text = preset.icon,
                                    fontSize = 10.sp
                                )
                                // The label is cut to one line with an ellipsis so long names keep
                                // the chip's height fixed. It is white when selected and
                                // TextSecondary otherwise.
                                Text(
                                    text = preset.label,
                                    fontSize = 9.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = if (isSelected) Color.White else TextSecondary
                                )
                            }
                        },
            colors = FilterChipDefaults.filterChipColors(
                containerColor = if (isSelected) DarkChipBg else CardBg,
                selectedContainerColor = DarkChipBg
            )
        )
    }
