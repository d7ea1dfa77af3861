/*
 * Shows a grid of music-style cards, three per row, and reports taps through onSelect. The caller
 * owns the selection: the card whose label equals selectedStyle is highlighted, and this
 * composable keeps no state, so the highlight moves only when the caller passes the chosen style
 * back in.
 */
package com.example.vidly.ui.dashboard.music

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
 * Background of the selected card.
 */
private val MusicPurple = Color(0xFF7038FF)
/**
 * Background of every unselected card.
 */
private val MusicCard = Color(0xFF1A1028)

@Composable
fun MusicStyleSelector(
    selectedStyle: String,
    onSelect: (String) -> Unit
) {

    // Each label is both the shown text and the key passed to onSelect and compared with
    // selectedStyle, so editing a label changes which stored selection matches.
    val styles = listOf(
        "🎬 سینمایی",
        "😌 آرام",
        "🔥 هیجانی",
        "📢 تبلیغاتی",
        "🎹 پاپ",
        "⚡ الکترونیک"
    )

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {

        // Three style cards per row
        val rows = styles.chunked(3)

        // Six labels chunked by 3 give two full rows; with a count not divisible by 3, the last
        // row's weighted cards widen to fill it.
        rows.forEach { row ->

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { style ->

                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(80.dp)
                            .clickable { onSelect(style) },
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (selectedStyle == style)
                                MusicPurple
                            else
                                MusicCard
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
            }

            // This spacer also follows the last row, leaving 10dp below the grid.
            Spacer(Modifier.height(10.dp))
        }
    }
}
