/*
 * Draws the image-to-video tool screen as one vertically scrolling column: an optional preview of
 * the finished video, the input image card, the motion prompt field with suggestion chips, the
 * model and advanced settings cards, and the generate button. Every piece of state is hoisted and
 * passed in as a MutableState, so this composable reads the values while drawing and changes them
 * only from its click callbacks. A click on the button runs onGenerate, which checks for an input
 * image and a positive cost, sets the state to GENERATING and launches generateVideo in the
 * caller's scope.
 */
package com.example.vidly.ui.dashboard.video.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.PreviewCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ImageToVideoScreenContent(
    motionPrompts: List<MotionPromptSample>,
    isGenerating: Boolean,
    estimatedCost: Int,
    context: Context,
    scope: CoroutineScope,
    repository: GenerationRepository,
    historyManager: HistoryManager,
    outputVideoPath: MutableState<String?>,
    navController: NavController,
    openImagePicker: MutableState<Boolean>,
    inputImageUri: MutableState<String?>,
    prompt: MutableState<String>,
    videoModels: List<VidlyVideoModelOption>,
    selectedModel: MutableState<VidlyVideoModelOption>,
    selectedDuration: MutableState<String>,
    selectedRatio: MutableState<String>,
    showAdvancedSettings: MutableState<Boolean>,
    availableResolutions: List<String>,
    selectedResolution: MutableState<String>,
    generationState: MutableState<GenerationState>,
    selectedFaceUri: MutableState<String?>,
) {
    // The background is applied before verticalScroll, so it fills the whole screen. The padding
    // comes after it, so the 16 dp inset belongs to the scrolled content and moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .verticalScroll(
                rememberScrollState()
            )
            .padding(
                Dp(value = 16.0f)
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "تولید ویدیو از عکس مرجع",
            modifier = Modifier.align(Alignment.Start),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(modifier = Modifier.height(Dp(value = 4.0f)))

        Text(
            text = "به عکس‌های ثابت حرکت، زوم و زندگی واقعی ببخشید",
            modifier = Modifier.align(Alignment.Start),
            color = Color.LightGray,
            fontSize = 12.sp,
        )

        Spacer(modifier = Modifier.height(Dp(value = 18.0f)))

        // The value is read once into a local val because MutableState.value is a property and
        // cannot be smart-cast. The null check below then lets outputPath pass as a non-null
        // String.
        val outputPath: String? = outputVideoPath.value

        if (outputPath != null) {
            // This lambda is remembered without keys, so one instance lives for as long as the
            // preview block stays in the composition. Because it captures the state holder and not
            // its value, setting the value to null hides this whole block on the next
            // recomposition.
            val onClearPreview = remember<() -> Unit>(
                calculation = { { outputVideoPath.value = null } },
            )

            // This lambda is keyed on navController, so it is rebuilt only when a different
            // controller is passed in. It navigates by the literal route string "history".
            val onOpenHistory = remember<() -> Unit>(
                navController,
                calculation = { { navController.navigate("history") } },
            )

            // The arguments are positional: the output path, a "VIDEO" type tag, a heading string,
            // then the clear and history callbacks.
            PreviewCard(
                outputPath,
                "VIDEO",
                "ویدیوی نهایی آماده شد 🎬",
                onClearPreview,
                onOpenHistory,
            )

            Spacer(modifier = Modifier.height(Dp(value = 18.0f)))
        }

        Text(
            text = "۱. عکس ورودی (پایه حرکت)",
            modifier = Modifier.align(Alignment.Start),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(modifier = Modifier.height(Dp(value = 8.0f)))

        // This callback does nothing but raise the openImagePicker flag to true. Nothing on this
        // screen reads that flag or resets it.
        val onPickImage = remember<() -> Unit>(
            calculation = { { openImagePicker.value = true } },
        )

        val imageCardColors = CardDefaults.cardColors(containerColor = CardBg)

        // The clickable modifier sits on the card, so a tap anywhere on the 170 dp area opens the
        // picker, not only a tap on its inner content.
        val imageCardModifier = Modifier
            .fillMaxWidth()
            .height(Dp(value = 170.0f))
            .clickable(onClick = onPickImage)

        val border = CardDefaults.outlinedCardBorder()

        // The copy keeps the default outlined border and swaps only its brush for a
        // purple-to-orange gradient.
        val gradientBorder = border.copy(
            brush = Brush.linearGradient(
                colors = listOf(VidlyPurple, PrimaryOrange),
            ),
        )

        val imageCardShape = RoundedCornerShape(Dp(value = 20.0f))

        Card(
            modifier = imageCardModifier,
            shape = imageCardShape,
            colors = imageCardColors,
            border = gradientBorder,
        ) {
            ImageInputContent(inputImageUri = inputImageUri)
        }

        Spacer(modifier = Modifier.height(Dp(value = 20.0f)))

        Text(
            text = "توضیح حرکت دوربین و صحنه (اختیاری)",
            modifier = Modifier.align(Alignment.Start),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(modifier = Modifier.height(Dp(value = 6.0f)))

        val promptCardColors = CardDefaults.cardColors(containerColor = CardBg)

        val promptCardShape = RoundedCornerShape(Dp(value = 18.0f))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = promptCardColors,
            shape = promptCardShape,
        ) {
            PromptInputContent(isGenerating = isGenerating, prompt = prompt)
        }

        Spacer(modifier = Modifier.height(Dp(value = 10.0f)))

        Text(
            text = "ایده‌های آماده حرکت:",
            modifier = Modifier.align(Alignment.Start),
            color = Color.Gray,
            fontSize = 11.sp,
        )

        Spacer(modifier = Modifier.height(Dp(value = 6.0f)))

        // One chip is made per sample. Each chip gets its index and the whole list instead of a
        // single item, along with the shared prompt state. An empty list draws an empty row.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(space = Dp(value = 6.0f)),
        ) {
            items(motionPrompts.size) { index ->
                PromptSuggestionChip(index, motionPrompts, prompt)
            }
        }

        Spacer(modifier = Modifier.height(Dp(value = 22.0f)))

        Text(
            text = "۲. تنظیمات مدل و خروجی",
            modifier = Modifier.align(Alignment.Start),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(modifier = Modifier.height(Dp(value = 8.0f)))

        val modelCardColors = CardDefaults.cardColors(containerColor = CardBg)

        val modelCardShape = RoundedCornerShape(Dp(value = 20.0f))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = modelCardColors,
            shape = modelCardShape,
        ) {
            ModelSettingsContent(
                videoModels = videoModels,
                selectedModel = selectedModel,
                selectedDuration = selectedDuration,
                selectedRatio = selectedRatio,
            )
        }

        Spacer(modifier = Modifier.height(Dp(value = 18.0f)))

        val advancedCardColors = CardDefaults.cardColors(containerColor = CardBg)

        val advancedCardShape = RoundedCornerShape(Dp(value = 20.0f))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = advancedCardColors,
            shape = advancedCardShape,
        ) {
            AdvancedSettingsContent(
                showAdvancedSettings = showAdvancedSettings,
                availableResolutions = availableResolutions,
                selectedResolution = selectedResolution,
            )
        }

        Spacer(modifier = Modifier.height(Dp(value = 24.0f)))

        // The button is enabled only when nothing is generating and the cost is positive. For
        // example, isGenerating false with estimatedCost 12 enables it, while estimatedCost 0, or
        // any run in progress, disables it.
        val canGenerate = !isGenerating && estimatedCost > 0

        // The keys are context, estimatedCost, scope, repository and historyManager, so a cost
        // change rebuilds the lambda and the cost check sees the current number. The MutableState
        // arguments are not keys, but their values are read when the click happens, so they are
        // current anyway.
        val onGenerate = remember<() -> Unit>(
            context,
            estimatedCost,
            scope,
            repository,
            historyManager,
            calculation = {
                {
                    // An input image and a valid model/resolution combination are required
                    if (inputImageUri.value == null) {
                        // The literal 0 is Toast.LENGTH_SHORT. This branch is the only guard on
                        // the input image, because canGenerate does not look at inputImageUri.
                        Toast.makeText(
                            context,
                            "لطفاً ابتدا عکس ورودی را اضافه کنید",
                            0
                        ).show()
                    } else if (estimatedCost <= 0) {
                        // This branch repeats the check in canGenerate. It matters only if the
                        // lambda runs while the cost is not positive, for example a cost of 0 from
                        // a model and resolution pair that is not allowed.
                        Toast.makeText(context, "ترکیب مدل و رزولوشن غیرمجاز است", 0).show()
                    } else {
                        // The state is set synchronously on the click, before the coroutine
                        // starts. This lets observers of generationState see GENERATING right
                        // away.
                        generationState.value = GenerationState.GENERATING
                        // The coroutine runs in the caller's scope, so its lifetime follows that
                        // scope and not this composable.
                        scope.launch {
                            // It gets the state holders themselves, not their current values, so
                            // it can read every selection and can write outputVideoPath and
                            // generationState as it runs.
                            generateVideo(
                                repository = repository,
                                context = context,
                                historyManager = historyManager,
                                prompt = prompt,
                                selectedModel = selectedModel,
                                selectedDuration = selectedDuration,
                                selectedResolution = selectedResolution,
                                selectedRatio = selectedRatio,
                                inputImageUri = inputImageUri,
                                selectedFaceUri = selectedFaceUri,
                                outputVideoPath = outputVideoPath,
                                generationState = generationState,
                            )
                        }
                    }
                }
            },
        )

        val buttonColors = ButtonDefaults.buttonColors(
            containerColor = PrimaryOrange,
        )

        val buttonModifier = Modifier
            .fillMaxWidth()
            .height(Dp(value = 58.0f))

        val buttonShape = RoundedCornerShape(Dp(value = 20.0f))

        Button(
            onClick = onGenerate,
            modifier = buttonModifier,
            enabled = canGenerate,
            shape = buttonShape,
            colors = buttonColors,
        ) {
            // The button's label is built from isGenerating and estimatedCost, so it changes
            // whenever either one does.
            GenerateButtonContent(isGenerating, estimatedCost)
        }

        Spacer(modifier = Modifier.height(Dp(value = 30.0f)))
    }
}
