/*
 * Builds the image-creation screen as a class that holds all its state and dependencies and is
 * called as a composable. Each composition draws a header, then a result card when generationState
 * is SUCCESS, then a horizontal row of sample prompts, a card of generation settings, and a
 * generate button. The MutableState holders are shared with the child composables and with the
 * generation coroutine, so a change made in any of them shows up here on recomposition. The plain
 * values isGenerating, estimatedCost and promptSamples are fixed for each instance.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Parameters are either plain values, which are read as given, or MutableState holders. Several
 * pieces of code both read and write the holders: sample rows, the settings column, the result
 * card and runImageGeneration.
 */
class ImageCreateScreenContent(
    private val promptSamples: List<PromptSampleItem>,
    private val context: Context,
    private val isGenerating: Boolean,
    private val scope: CoroutineScope,
    private val repository: GenerationRepository,
    private val historyManager: HistoryManager,
    private val generationState: MutableState<GenerationState>,
    private val mediaManager: VidlyMediaManager,
    private val navController: NavController,
    private val prompt: MutableState<String>,
    private val showModelSheet: MutableState<Boolean>,
    private val selectedModel: MutableState<VidlyImageModel>,
    private val showRatioSheet: MutableState<Boolean>,
    private val selectedRatio: MutableState<Pair<String, String>>,
    private val selectedQuality: MutableState<String>,
    private val showStyleSheet: MutableState<Boolean>,
    private val selectedStyle: MutableState<String>,
    private val selectedFaceUri: MutableState<String?>,
    private val showFaceSheet: MutableState<Boolean>,
    private val estimatedCost: Int
) {
    /**
     * As an operator invoke, an instance is called like a function, e.g. content(). Reading
     * generationState.value and the other holders here ties recomposition to their changes.
     */
    @Composable
    operator fun invoke() {
        // Padding comes after verticalScroll, so it applies inside the scrolled content and
        // scrolls along with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Background)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("امروز چه می‌سازی؟", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Start))
            Spacer(Modifier.height(4.dp))
            Text("ایده را بنویس، مدل و قاب را انتخاب کن. نتیجه همین‌جا می‌آید.", color = Color.LightGray, fontSize = 12.sp, modifier = Modifier.align(Alignment.Start))
            Spacer(Modifier.height(18.dp))

            // The safe cast gives null for every state other than SUCCESS. The result card
            // therefore shows only after a successful run, and it vanishes once the button sets
            // GENERATING again.
            val successState = generationState.value as? GenerationState.SUCCESS
            if (successState != null) {
                // fileUrl is wrapped as a local path. Building the File does not check that the
                // file exists.
                val file = File(successState.fileUrl)
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBg),
                    border = CardDefaults.outlinedCardBorder(enabled = false).copy(brush = Brush.linearGradient(listOf(Color.Green, PrimaryOrange)))
                ) {
                    // SuccessContent gets the same generationState holder rather than a copy of
                    // its value.
                    SuccessContent(context, mediaManager, file, navController, generationState)
                }
                Spacer(Modifier.height(20.dp))
            }

            Text("💡 پرامپت‌های نمونه و الهام‌بخش", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Start))
            Spacer(Modifier.height(8.dp))
            // The row is built by index from promptSamples. An empty list gives an empty row and
            // causes no error.
            LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each sample row receives the prompt holder, so picking a sample can fill the
                // text used by the generate button.
                items(promptSamples.size) { index ->
                    PromptSampleRow(promptSamples[index], context, prompt)
                }
            }

            Spacer(Modifier.height(22.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg),
                border = CardDefaults.outlinedCardBorder(enabled = false).copy(brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange)))
            ) {
                // Holders are passed instead of values, so the model, ratio, quality, style and
                // face chosen in sheets are stored where the generate button later reads them.
                ImageCreateScreenColumnContent(
                    isGenerating, prompt, showModelSheet, selectedModel, showRatioSheet, selectedRatio,
                    selectedQuality, showStyleSheet, selectedStyle, selectedFaceUri, showFaceSheet
                )
            }

            Spacer(Modifier.height(24.dp))

            // The button is disabled only through the isGenerating value given at construction,
            // not by reading generationState.
            Button(
                onClick = {
                    if (prompt.value.isBlank()) {
                        // isBlank treats an empty or whitespace-only prompt as missing. The user
                        // gets a short toast, and the code returns before generationState changes
                        // or any coroutine starts.
                        Toast.makeText(context, "لطفاً پرامپت ایده خود را بنویسید", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    generationState.value = GenerationState.GENERATING
                    scope.launch {
                        // runImageGeneration is given the state holders themselves, not snapshots of
                        // their values.
                        runImageGeneration(
                            repository,
                            historyManager,
                            context,
                            prompt,
                            selectedQuality,
                            selectedRatio,
                            selectedStyle,
                            selectedModel,
                            selectedFaceUri,
                            generationState
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth().height(58.dp),
                enabled = !isGenerating,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
            ) {
                // The label is built from isGenerating and estimatedCost, so it reflects this
                // instance's values and not the live generationState.
                with(GenerateButtonLabel(isGenerating, estimatedCost)) { Label() }
            }

            // The bottom spacer leaves room under the button at the end of the scrollable column.
            Spacer(Modifier.height(30.dp))
        }
    }
}
