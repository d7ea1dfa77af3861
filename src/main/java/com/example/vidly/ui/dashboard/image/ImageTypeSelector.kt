/*
 * Renders a fixed set of four image type labels as a two-column grid of tappable cards and
 * highlights the card whose label equals selectedType. It keeps no state of its own: a tap only
 * reports the label through onTypeSelected, so the caller must pass that value back as
 * selectedType for the highlight to move.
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
 * Background for every card whose label differs from selectedType; TypePurple fills the matching
 * one.
 */
private val TypeCardColor = Color(0xFF1A1028)
private val TypePurple = Color(0xFF7038FF)

@Composable
fun ImageTypeSelector(
    selectedType: String,
    onTypeSelected: (String) -> Unit
) {
    // These labels are both shown and passed to onTypeSelected, so selectedType must match one of
    // them exactly or no card is highlighted.
    val types = listOf("واقعی", "هنری", "پرتره", "محصول")

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // chunked(2) turns the four labels into two rows of two; an odd count would leave a
        // one-item last row.
        types.chunked(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { type ->
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .height(75.dp)
                            .clickable { onTypeSelected(type) },
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(
                            containerColor =
                                if (selectedType == type)
                                    TypePurple
                                else
                                    TypeCardColor
                        )
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = type,
                                color = Color.White,
                                fontSize = 15.sp
                            )
                        }
                    }
                }

                // Keeps a lone card in the last row at half width
                if (row.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }

            // Adds 10 dp below every row, including the last one.
            Spacer(Modifier.height(10.dp))
        }
    }
}
