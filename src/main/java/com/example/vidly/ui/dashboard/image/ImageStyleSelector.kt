/*
 * Shows a fixed set of six image-style labels as a grid of clickable cards, three to a row, and
 * highlights the one matching the selection. The caller owns the selection: it passes in the
 * current label and receives the tapped label through the callback, so the highlight only moves
 * once the caller supplies the new value.
 */
package com.example.vidly.ui.dashboard.image

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A card is highlighted only when its label exactly equals selectedStyle, so a value that is not
 * one of the labels highlights nothing.
 */
@Composable
fun ImageStyleSelector(
    selectedStyle: String,
    onStyleSelected: (String) -> Unit
) {
    // Each label is also the value sent to onStyleSelected, so stored selections must match this
    // exact text, including the zero-width non-joiner escape in the third entry.
    val styles = listOf(
        "🎬 سینمایی",
        "🎨 هنری",
        "🤖 سه\u200cبعدی",
        "🌌 فانتزی",
        "🧸 کارتونی",
        "🌸 انیمه"
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        val itemsPerRow = 3
        val spacing = 10

        // chunked(3) turns the six labels into two full rows; a seventh label would start a third
        // row holding one card.
        styles.chunked(itemsPerRow).forEach { rowItems ->

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(spacing.dp),
                verticalAlignment = Alignment.Top
            ) {
                rowItems.forEach { style ->

                    val isSelected = selectedStyle == style

                    // weight(1f) splits the row width equally among the cards left after the 10dp
                    // gaps.
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(80.dp)
                            .clickable { onStyleSelected(style) },
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (isSelected)
                                StylePurple
                            else
                                StyleCardColor
                        )
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = style,
                                color = Color.White,
                                fontSize = 13.sp
                            )
                        }
                    }
                }

                // اگر کمتر از 3 تا بود → باقی فضاها رو پر کن
                if (rowItems.size < itemsPerRow) {
                    // For a row holding one card, two weighted spacers are added, so the card
                    // keeps a third of the width instead of stretching.
                    repeat(itemsPerRow - rowItems.size) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }

            // This gap follows every row, including the last, leaving 10dp below the grid.
            Spacer(modifier = Modifier.height(spacing.dp))
        }
    }
}

/**
 * Unselected cards use this dark fill and the selected card uses the purple below; text is white
 * on both.
 */
private val StyleCardColor = Color(0xFF1A1028)
private val StylePurple = Color(0xFF7038FF)
