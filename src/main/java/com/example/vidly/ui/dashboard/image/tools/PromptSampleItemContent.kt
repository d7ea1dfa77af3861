/*
 * Draws one tappable sample card taken from a list of prompt samples. The card shows a cropped
 * image under a gradient that darkens toward the bottom, with the title and description at the top
 * end. Tapping it shows a short toast and writes the sample's prompt into the shared prompt state,
 * so anything reading that state picks up the sample. Content runs inside a LazyItemScope and
 * takes an index into the list. PromptSampleRow wraps a single sample in a one-item list and draws
 * index 0.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content indexes items directly. promptState is shared with the caller and is overwritten on each
 * tap.
 */
internal class PromptSampleItemContent(
    private val items: List<PromptSampleItem>,
    private val context: Context,
    private val promptState: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // An index outside items throws IndexOutOfBoundsException before anything is drawn.
        items[index].let { sample ->
            Card(
                modifier = Modifier
                    .width(160.dp)
                    .height(110.dp)
                    .clickable {
                        context.showToast("تاچ ${sample.title} دریافت شد", Toast.LENGTH_SHORT)
                        // Replaces whatever prompt was there before. Tapping the same card twice
                        // writes the same value again.
                        promptState.value = sample.prompt
                    },
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg),
                border = CardDefaults.outlinedCardBorder(enabled = false).copy(
                    brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange))
                ),
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    Image(
                        painter = painterResource(id = sample.imageRes),
                        contentDescription = sample.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                    // Drawn after the image so it covers it. It fades from transparent at the top
                    // to 45% black at the bottom.
                    Box(
                        modifier = Modifier.fillMaxSize().background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.45f)))
                        )
                    )
                    // Pins the text block to the top end corner, which changes side with the
                    // layout direction.
                    Column(
                        modifier = Modifier.align(Alignment.TopEnd).padding(10.dp),
                        horizontalAlignment = Alignment.End,
                    ) {
                        // The title is limited to one line and the description to two, both
                        // ellipsized, so long samples still fit the 110dp card.
                        Text(text = sample.title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(text = sample.description, color = Color.White.copy(alpha = 0.88f), fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }

}

/**
 * Creates and shows the toast in one call. duration is passed through unchanged, for example
 * Toast.LENGTH_SHORT.
 */
internal fun Context.showToast(message: String, duration: Int) = Toast.makeText(this, message, duration).show()

/** One sample card of the create-image screen's sample row. */
@Composable
internal fun LazyItemScope.PromptSampleRow(sample: PromptSampleItem, context: Context, prompt: MutableState<String>) =
    with(PromptSampleItemContent(listOf(sample), context, prompt)) { Content(0) }
