package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationMode
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val Background = Color(0xFF090317)
private val CardBg = Color(0xFF160B28)
private val DarkChipBg = Color(0xFF22133B)
private val PrimaryOrange = Color(0xFFF59E0B)
private val VidlyPurple = Color(0xFF7038FF)
private val CyanGlow = Color(0xFF06B6D4)

@Composable
fun MultiStudioScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }

    // These values survive recomposition but not leaving the screen. A generation in progress is
    // lost when this composable leaves composition.
    var generationState by remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    var additionalPrompt by remember { mutableStateOf("") }
    var inputImageUri by remember { mutableStateOf<String?>(null) }
    var openImagePicker by remember { mutableStateOf(false) }

    // ─── پریست‌های زاویه ───────────────────────────────────────
    val anglePresets = remember {
        listOf(
            CameraAnglePreset("front", "روبه‌رو", 0, 12),
            CameraAnglePreset("3q_right", "سه‌ربع راست", 45, 15),
            CameraAnglePreset("right", "راست", 90, 0),
            CameraAnglePreset("back", "پشت", 180, 10),
            CameraAnglePreset("left", "چپ", -90, 0),
            CameraAnglePreset("3q_left", "سه‌ربع چپ", -45, 15),
            CameraAnglePreset("top", "از بالا", 0, 60),
            CameraAnglePreset("bottom", "از پایین", 0, -30)
        )
    }
    // Entry 0 is both the starting preset and the fallback after any slider move. Reordering
    // anglePresets changes both.
    var selectedPreset by remember { mutableStateOf(anglePresets[0]) }

    // ─── اسلایدر دقیق ───────────────────────────────────────────
    var customAngle by remember { mutableStateOf(0f) }
    // 12 matches the elevation of the first preset, and 0 above matches its horizontal angle, so
    // the sliders start in sync with the selected preset.
    var customElevation by remember { mutableStateOf(12f) }

    // ─── نسبت تصویر ───────────────────────────────────────────
    var selectedRatio by remember { mutableStateOf("خودکار") }

    val isGenerating = generationState is GenerationState.GENERATING

    // Sets right-to-left layout for the whole screen, including the picker outside MainLayout.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            title = "تغییر زاویه عکس",
            showBack = true,
            currentRoute = "multi_studio",
            onBack = { navController.popBackStack() },
            onRouteChange = { navController.navigate(it) }
        ) {
            // Picking a preset copies its degrees into both sliders. Moving either slider resets
            // the preset to the first entry but keeps the custom degrees. The history label then
            // shows that entry's name next to the custom numbers.
            MultiStudioContent(
                anglePresets,
                isGenerating,
                context,
                scope,
                repository,
                historyManager,
                inputImageUri,
                generationState,
                mediaManager,
                openImagePicker,
                selectedPreset,
                customAngle,
                customElevation,
                additionalPrompt,
                selectedRatio,
                35,
                onPresetSelect = { preset ->
                    selectedPreset = preset
                    customAngle = preset.horizontalDeg.toFloat()
                    customElevation = preset.verticalDeg.toFloat()
                },
                onHorizontalChange = { customAngle = it; selectedPreset = anglePresets[0] },
                onVerticalChange = { customElevation = it; selectedPreset = anglePresets[0] },
                onAdditionalPromptChange = { additionalPrompt = it },
                onUploadPhotoClick = { openImagePicker = true },
                onClearImage = { inputImageUri = null },
                onRatioSelect = { selectedRatio = it },
                onGenerateClick = {
                    generationState = GenerationState.GENERATING
                    scope.launch {
                        try {
                            // The prompt uses the slider values, not the preset, so manual changes
                            // are included. For example, "3q_right" gives "45° horizontal, 15°
                            // vertical". toInt truncates, so 44.9 becomes 44.
                            val fullPrompt = "$VIDLY_IDENTITY_PROMPT $VIDLY_REALISM_PROMPT " +
                                    "Camera rotated: ${customAngle.toInt()}° horizontal, ${customElevation.toInt()}° vertical angle. " +
                                    "Keep subject consistent. $additionalPrompt"
                            // The same taskId is used for polling and as the id of the history
                            // item.
                            val taskId = repository.generateVisual(fullPrompt, GenerationType.IMAGE_ANALYZE)
                            var completed = false
                            var resultUrl: String? = null
                            // Polls every 3 seconds until the task reports SUCCESS or FAILED, so
                            // the first check comes 3 seconds after submitting. Any other status
                            // keeps the loop going.
                            while (!completed) {
                                delay(3000)
                                when (val status = repository.checkStatus(taskId)) {
                                    is GenerationState.SUCCESS -> {
                                        completed = true
                                        resultUrl = status.resultUrl
                                        generationState = status
                                    }
                                    is GenerationState.FAILED -> {
                                        generationState = status
                                        completed = true
                                    }
                                    else -> {}
                                }
                            }
                            // The result is saved to history and downloaded only on SUCCESS.
                            // FAILED leaves resultUrl null, so nothing is saved or downloaded.
                            if (resultUrl != null) {
                                historyManager.saveGeneration(
                                    historyManager.createRelayItem(
                                        GenerationType.IMAGE_ANALYZE,
                                        taskId,
                                        resultUrl,
                                        GenerationMode.TEXT_TO_IMAGE,
                                        "زاویه: ${selectedPreset.label} | ${customAngle.toInt()}°H / ${customElevation.toInt()}°V"
                                    )
                                )
                                mediaManager.downloadAndSave(resultUrl, "VidlyImage", GenerationType.IMAGE_ANALYZE)
                            }
                        } catch (_: Exception) {
                            // An exception from submitting, polling, saving or downloading sets
                            // the state back to IDLE. This happens even after SUCCESS was already
                            // set, so a failed download hides the success.
                            generationState = GenerationState.IDLE
                        }
                    }
                }
            )
        }

        // A returned result replaces inputImageUri and closes the picker, so it does not reopen on
        // the next recomposition.
        MediaPicker("image", openImagePicker) {
            inputImageUri = it
            openImagePicker = false
        }
    }
}

@Composable
private fun StepIndicatorItem(
    stepNumber: String,
    title: String,
    subtitle: String,
    isActive: Boolean
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The active step uses orange with black text, and inactive steps use translucent purple
        // with white text, so the current step stands out.
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = if (isActive) PrimaryOrange else VidlyPurple.copy(alpha = 0.3f)
        ) {
            Text(
                text = stepNumber,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = if (isActive) Color.Black else Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(6.dp))
        Column {
            Text(title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Color.Gray, fontSize = 9.sp)
        }
    }
}
