/*
 * Builds a scrollable text-to-video screen from state owned by its caller, and starts a generation
 * when the button is pressed. The class holds no state of its own. Each field is either a plain
 * value fixed at construction or a MutableState shared with the caller, so child composables and
 * the click handler write straight into the caller's state. Content() lays out headings, an
 * optional result preview, a prompt card, a model card, an advanced-settings card and a generate
 * button. The button calls generate, which validates the input, sets generationState to GENERATING
 * and launches generateTextToVideo on the given scope with the same holders. Because isGenerating
 * and estimatedCost are plain values, the button only reflects a change in them when a new
 * instance is built.
 */
package com.example.vidly.ui.dashboard.video.tools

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.PreviewCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * generate takes parameters with the same names as these fields and is always passed the fields
 * themselves, so inside it the parameters shadow the fields but refer to the same objects.
 */
internal class TextToVideoScreenContent(
    private val isGenerating: Boolean,
    private val estimatedCost: Int,
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: GenerationRepository,
    private val historyManager: HistoryManager,
    private val outputVideoPath: MutableState<String?>,
    private val navController: NavController,
    private val prompt: MutableState<String>,
    private val openFacePicker: MutableState<Boolean>,
    private val selectedFaceUri: MutableState<String?>,
    private val videoModels: List<VidlyTextVideoModelOption>,
    private val selectedModel: MutableState<VidlyTextVideoModelOption>,
    private val selectedDuration: MutableState<String>,
    private val selectedRatio: MutableState<String>,
    private val showAdvancedSettings: MutableState<Boolean>,
    private val availableResolutions: List<String>,
    private val selectedResolution: MutableState<String>,
    private val generationState: MutableState<GenerationState>
) {
    /**
     * Reading outputVideoPath.value during composition subscribes this function to it, so setting
     * or clearing the path recomposes the screen.
     */
    @Composable
    fun Content() {
        // verticalScroll comes before padding, so the 16.dp inset is part of the scrolled content
        // rather than a fixed frame around it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Background)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "تولید ویدیو هوشمند از متن",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "سناریو را توصیف کنید؛ مدل هوش مصنوعی فریم‌ها را بازسازی می‌کند",
                modifier = Modifier.align(Alignment.Start),
                color = Color.LightGray,
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(18.dp))
            // The value is copied into a local because a MutableState value cannot be smart-cast,
            // and the null check must narrow it to String for PreviewCard.
            val path = outputVideoPath.value
            if (path != null) {
                // The first lambda sets the path to null, which removes this preview and its
                // spacer on the next recomposition. The second navigates to the "history" route
                // without clearing the path.
                PreviewCard(path, "VIDEO", "ویدیوی نهایی آماده شد 🎬", { outputVideoPath.value = null }, { navController.navigate("history") })
                Spacer(modifier = Modifier.height(18.dp))
            }
            Text(
                text = "۱. توصیف و سناریوی ویدیو",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Only this card gets a border, built from the default outlined border with its brush
            // replaced by a gradient.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg),
                border = CardDefaults.outlinedCardBorder(false).copy(
                    brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange))
                )
            ) {
                // The holders are passed, not their values, so edits made inside the card land in
                // the same prompt and face state that generate later reads.
                promptCardContent(isGenerating, prompt, openFacePicker, selectedFaceUri)
            }
            Spacer(modifier = Modifier.height(22.dp))
            Text(
                text = "۲. تنظیمات اصلی",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "مدل، مدت و نسبت تصویر را انتخاب کنید",
                modifier = Modifier.align(Alignment.Start),
                color = Color.Gray,
                fontSize = 11.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg)
            ) {
                // Choices made here write to selectedModel, selectedDuration and selectedRatio,
                // which the launched job reads when it runs.
                modelCardContent(videoModels, selectedModel, selectedDuration, selectedRatio)
            }
            Spacer(modifier = Modifier.height(18.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg)
            ) {
                // selectedResolution is shared the same way, so a resolution picked here is what
                // generateTextToVideo receives.
                AdvancedSettingsContent(showAdvancedSettings, availableResolutions, selectedResolution)
            }
            Spacer(modifier = Modifier.height(24.dp))
            // For example, if nothing is running but estimatedCost is 0, canGenerate is false and
            // the button is disabled. The same cost rule is checked again in generate.
            val canGenerate = !isGenerating && estimatedCost > 0
            Button(
                onClick = {
                    generate(
                        context,
                        estimatedCost,
                        scope,
                        prompt,
                        generationState,
                        repository,
                        historyManager,
                        selectedModel,
                        selectedDuration,
                        selectedResolution,
                        selectedRatio,
                        selectedFaceUri,
                        outputVideoPath
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(58.dp),
                enabled = canGenerate,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
            ) {
                // The label is drawn from the same two values that decide canGenerate, so the
                // label and the enabled state stay consistent for a given instance.
                TextToVideoButtonContent(isGenerating, estimatedCost)
            }
            Spacer(modifier = Modifier.height(30.dp))
        }
    }

    // Checks the prompt and cost, then starts the video generation in the background.
    private fun generate(
        context: Context,
        estimatedCost: Int,
        scope: CoroutineScope,
        prompt: MutableState<String>,
        generationState: MutableState<GenerationState>,
        repository: GenerationRepository,
        manager: HistoryManager,
        selectedModel: MutableState<VidlyTextVideoModelOption>,
        selectedDuration: MutableState<String>,
        selectedResolution: MutableState<String>,
        selectedRatio: MutableState<String>,
        selectedFaceUri: MutableState<String?>,
        outputVideoPath: MutableState<String?>
    ) {
        // isBlank rejects both an empty prompt and one of only whitespace, such as "   ". It shows
        // a toast and returns before any state is changed.
        if (prompt.value.isBlank()) {
            Toast.makeText(context, "لطفاً ابتدا توضیح ویدیو را بنویسید", Toast.LENGTH_SHORT).show()
            return
        }
        // This rejects a zero or negative cost, for example a model and resolution pair with no
        // price. The toast tells the user the combination is not allowed.
        if (estimatedCost <= 0) {
            Toast.makeText(context, "ترکیب مدل و رزولوشن غیرمجاز است", Toast.LENGTH_SHORT).show()
            return
        }

        // The state is set synchronously on the click, before the coroutine is scheduled, so
        // anything observing generationState sees GENERATING even if the launched job has not
        // started yet.
        generationState.value = GenerationState.GENERATING

        // The job runs in the caller's scope, so it is cancelled along with that scope.
        scope.launch {
            // The MutableState holders are passed, not their values, so generateTextToVideo sees
            // whatever they hold when it reads them. That may differ from the values at click time
            // if the user edits while it runs.
            generateTextToVideo(
                repository,
                context,
                manager,
                prompt,
                selectedModel,
                selectedDuration,
                selectedResolution,
                selectedRatio,
                selectedFaceUri,
                outputVideoPath,
                generationState
            )
        }
    }
}
