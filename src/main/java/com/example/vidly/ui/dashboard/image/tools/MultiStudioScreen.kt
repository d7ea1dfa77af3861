/*
 * Builds a screen that changes a photo's camera angle. It keeps all of the screen's state in
 * remembered holders: the generation state, the chosen image, the picker flag, the angle preset,
 * the slider degrees, the ratio and the extra prompt. It passes these holders, with the repository
 * and the managers, to MultiStudioContent, which reads and writes them. MainLayout frames that
 * content with back and route navigation, while MediaPicker fills inputImageUri.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.navigation.NavController
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

/**
 * An accent colour shared within this module, since it is declared internal.
 */
internal val CyanGlow = Color(0xFF06B6D4)
/** Secondary text, such as an unselected preset's label. */
internal val TextSecondary = Color(0xFF9CA3AF)

@Composable
fun MultiStudioScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one repository, history manager and media manager across recompositions;
    // without it, each recomposition would build new ones.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }

    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    val additionalPrompt = remember { mutableStateOf("") }
    // Null means no image has been picked yet.
    val inputImageUri = remember { mutableStateOf<String?>(null) }
    val openImagePicker = remember { mutableStateOf(false) }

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
    // Entry 0 is the starting preset, so reordering anglePresets changes it.
    val selectedPreset = remember { mutableStateOf(anglePresets[0]) }

    // ─── اسلایدر دقیق ───────────────────────────────────────────
    val customAngle = remember { mutableStateOf(0f) }
    // The 12 here matches the 12 of anglePresets[0], just as customAngle's 0 matches its 0, so the
    // sliders start in step with the starting preset; change these values together.
    val customElevation = remember { mutableStateOf(12f) }

    // ─── نسبت تصویر ───────────────────────────────────────────
    val selectedRatio = remember { mutableStateOf("خودکار") }

    val isGenerating = generationState.value is GenerationState.GENERATING

    // Lays out everything inside, including MediaPicker, right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            "تغییر زاویه عکس",
            true,
            "multi_studio",
            { navController.popBackStack() },
            { navController.navigate(it) }
        ) {
            // Picking a preset copies its degrees into both sliders, which then fine-tune them. The
            // request carries the preset's name and the slider degrees.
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
                35
            )
        }

        // MediaPicker receives the flag's current value rather than the state holder, so the
        // screen reopens or closes it by changing openImagePicker.
        MediaPicker("image", openImagePicker.value) {
            inputImageUri.value = it
            // Resetting the flag after a result keeps the picker from reopening on the next
            // recomposition.
            openImagePicker.value = false
        }
    }
}
