/*
 * Builds the scrolling sheet body for one viral effect: a title and badge header, the effect
 * description, a card that asks for a face image, and a generate button. The class shares state
 * with its caller only through the MutableState holders passed to its constructor. Clicking the
 * card sets openImagePicker to true, and the caller reacts to that. The generate button reads
 * inputImageUri at click time, sets generationState to GENERATING, then launches
 * ViralEffectGeneration in the given scope with the same holders.
 */
package com.example.vidly.ui.dashboard.video.tools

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.repository.GenerationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * isGenerating is a plain Boolean fixed at construction, so the button's enabled state only
 * changes when a new instance is built with a new value.
 */
class ViralEffectsSheetContent(
    private val effect: ViralEffectTemplate,
    private val isGenerating: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: GenerationRepository,
    private val historyManager: HistoryManager,
    private val openImagePicker: MutableState<Boolean>,
    private val inputImageUri: MutableState<String?>,
    private val generationState: MutableState<GenerationState>,
    private val outputVideoPath: MutableState<String?>,
    private val selectedEffect: MutableState<ViralEffectTemplate?>
) {
    /**
     * Because this is declared as an extension on ColumnScope, it can only be called from inside a
     * Column or another ColumnScope.
     */
    @Composable
    fun ColumnScope.ViralEffectsSheetContent() {
        // Padding is applied before verticalScroll, so the 20dp inset stays fixed while the
        // content scrolls inside it.
        Column(
            modifier = Modifier
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "افکت: ${effect.title}",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // The tinted rounded surface behind the badge uses PrimaryOrange at 25% alpha.
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = PrimaryOrange.copy(alpha = 0.25f)
                ) {
                    ViralEffectBadgeContent(effect)
                }
            }

            // align(Alignment.Start) overrides the column's centered horizontalAlignment for this
            // child only, so the description lines up on the start edge.
            Text(
                text = effect.description,
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(top = 4.dp),
                color = Color.LightGray,
                fontSize = 12.sp
            )

            Spacer(modifier = Modifier.height(20.dp))

            Text(
                text = "عکس چهره ورودی",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // remember has no keys here, so the same lambda is kept across recompositions. It
            // captures only openImagePicker, which never changes for this instance.
            val openPickerClick = remember { { openImagePicker.value = true } }
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .clickable(onClick = openPickerClick),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = DarkChipBg),
                border = CardDefaults.outlinedCardBorder(enabled = false).copy(
                    brush = Brush.linearGradient(colors = listOf(VidlyPurple, PrimaryOrange))
                )
            ) {
                ViralEffectCardContent(inputImageUri)
            }

            Spacer(modifier = Modifier.height(24.dp))

            // The keys cover the constructor values the lambda captures directly. The MutableState
            // holders are read through .value when the button is clicked, so they always give the
            // current value and do not need to be keys.
            val generateClick: () -> Unit = remember(context, scope, effect, repository, historyManager) {
                {
                    // With no image chosen, a short Toast is shown and the generation state is
                    // left unchanged.
                    if (inputImageUri.value == null) {
                        Toast.makeText(context, "لطفاً ابتدا عکس چهره را آپلود کنید", Toast.LENGTH_SHORT).show()
                    } else {
                        // The state is set synchronously on the click, before the coroutine
                        // starts, so the UI can show progress at once.
                        generationState.value = GenerationState.GENERATING
                        // The work runs in the caller's scope, so cancelling that scope also
                        // cancels any generation still in progress.
                        scope.launch {
                            ViralEffectGeneration(
                                effect = effect,
                                repository = repository,
                                context = context,
                                historyManager = historyManager,
                                inputImageUri = inputImageUri,
                                outputVideoPath = outputVideoPath,
                                generationState = generationState,
                                selectedEffect = selectedEffect
                            )
                        }
                    }
                }
            }
            Button(
                onClick = generateClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                enabled = !isGenerating,
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
            ) {
                ViralEffectButtonContent(isGenerating, effect)
            }

            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}
