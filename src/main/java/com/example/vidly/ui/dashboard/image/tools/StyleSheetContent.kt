/*
 * Shows a scrollable list of style names inside a bottom sheet and lets the user pick one. The
 * class holds two MutableState objects supplied by its caller. Tapping a row writes that name into
 * selectedStyle and sets showStyleSheet to false. Reading selectedStyle.value during composition
 * subscribes this content to it, so the rows recompose to highlight the new choice.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ============================================================
// StyleSheetContent
// ============================================================

class StyleSheetContent(
    private val stylesList   : List<String>,
    private val selectedStyle: MutableState<String>,
    private val showStyleSheet: MutableState<Boolean>
) {
    /**
     * The invoke operator lets a caller use an instance like a composable function. The rows are
     * rebuilt from stylesList on every recomposition.
     */
    @Composable
    operator fun invoke(modalBottomSheet: ColumnScope) {
        // The scroll state is remembered so the offset survives recomposition and a long style
        // list stays reachable.
        Column(
            modifier            = Modifier
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text         = "سبک هنری تصویر",
                color        = Color.White,
                fontSize     = 18.sp,
                fontWeight   = FontWeight.Bold
            )
            Text(
                text     = "سبک را انتخاب کنید تا به پرامپت اضافه شود",
                color    = Color.Gray,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(16.dp))

            // Selection is matched by string equality, so duplicate names in stylesList are all
            // highlighted together. If selectedStyle holds a name that is not in the list, no row
            // is highlighted.
            stylesList.forEach { style ->
                val isSelected = selectedStyle.value == style
                Row(
                    modifier              = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp)
                        .clickable {
                            // Pick the style and close the sheet
                            selectedStyle.value = style
                            // Only state changes here; hiding the sheet depends on the caller
                            // observing showStyleSheet.
                            showStyleSheet.value = false
                        },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment     = Alignment.CenterVertically
                ) {
                    Text(
                        text       = style,
                        color      = if (isSelected) PrimaryOrange else Color.White,
                        fontSize   = 14.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                    // Only the selected row gets a check mark, drawn with no content description.
                    if (isSelected) {
                        Icon(Icons.Default.Check, null, tint = PrimaryOrange)
                    }
                }
                // A faint divider follows every style, including the last one.
                Divider(
                    color     = Color.White.copy(alpha = 0.08f)
                )
            }
        }
    }
}
