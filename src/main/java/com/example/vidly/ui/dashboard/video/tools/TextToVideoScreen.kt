/*
 * Builds the text-to-video screen. Every piece of form state (prompt, face reference, model,
 * duration, ratio, resolution and generation state) lives in remembered MutableState objects that
 * are handed to TextToVideoScreenContent, which reads and writes them. The resolution choices are
 * narrowed per model, and a LaunchedEffect moves the chosen resolution back into that list
 * whenever the model changes. The credit estimate is recomputed from model, resolution and
 * duration, and a MediaPicker writes the picked image path into the face state.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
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
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout


@Composable
fun TextToVideoScreen(navController: NavController) {
    val context = LocalContext.current
    val pScope = rememberCoroutineScope()
    // Both helpers are remembered, so recompositions reuse the same instances built from this
    // composition's context instead of recreating them.
    val genRepo = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }

    // Starts at IDLE, and isGenerating is derived from this value on every recomposition.
    val genState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    val prompt = remember { mutableStateOf("") }
    val selectedFaceUri = remember { mutableStateOf<String?>(null) }
    val openFacePicker = remember { mutableStateOf(false) }
    val outputVideoPath = remember { mutableStateOf<String?>(null) }
    val showAdvancedSettings = remember { mutableStateOf(false) }

    // Built once per composition; the first entry doubles as the default selection.
    val supportedVideoModels = remember {
        listOf(
            VidlyTextVideoModelOption(
                id = "vidly-video-1",
                title = "ویدلی ویدیو ۱ (Vidly Video 1)",
                badge = "مناسب فارسی",
                baseCredit = 16
            ),
            VidlyTextVideoModelOption(
                id = "vidly-video-1-pro",
                title = "ویدلی ویدیو ۱ پرو (Vidly Video 1 Pro)",
                badge = "کیفیت بالا",
                baseCredit = 24
            ),
            VidlyTextVideoModelOption(
                id = "wan-3",
                title = "وان ۳.۰ (Wan 3.0)",
                badge = "انیمیشن سینمایی",
                baseCredit = 16
            ),
            VidlyTextVideoModelOption(
                id = "kling-v3-turbo",
                title = "کلینگ توربو (Kling Turbo)",
                badge = "واقع\u200cگرایانه",
                baseCredit = 18
            )
        )
    }

    // The default model is the first option, vidly-video-1, whose resolution list contains the
    // 720p default, so no fallback fires on first launch.
    val selectedModel = remember { mutableStateOf(supportedVideoModels[0]) }
    // Duration is kept as a string and only parsed for the cost estimate, where any non-integer
    // value falls back to 8.
    val selectedDuration = remember { mutableStateOf("8") }
    val selectedRatio = remember { mutableStateOf("9:16") }

    // Resolution configurations
    val selectedResolution = remember { mutableStateOf("720p") }

    // Passed down alongside the state object itself, so the content gets both a ready boolean and
    // write access.
    val isGenerating = genState.value is GenerationState.GENERATING

    // Determine available resolutions dynamically per model
    val availableResolutions = remember(selectedModel.value) {
        // Keyed on the selected model, so the list is rebuilt only when the model changes; any id
        // not matched here gets all three resolutions.
        when (selectedModel.value.id) {
            "vidly-video-1" -> listOf("480p", "720p")
            "kling-v3-turbo" -> listOf("720p", "1080p")
            else -> listOf("480p", "720p", "1080p")
        }
    }

    // Automatically clean/fallback resolution when a new model is picked
    LaunchedEffect(selectedModel.value) {
        // Switching to kling-v3-turbo while 480p is selected finds 480p missing from [720p,
        // 1080p], so the selection becomes the last entry, 1080p. The "720p" default only applies
        // to an empty list, which this when never returns.
        if (!availableResolutions.contains(selectedResolution.value)) {
            selectedResolution.value = availableResolutions.lastOrNull() ?: "720p"
        }
    }

    val costManager = remember { CreditCostManager() }
    // All three inputs are keys, so changing any of them recomputes the cost; a duration of "abc"
    // is priced as 8.
    val estimatedCost = remember(selectedModel.value, selectedDuration.value, selectedResolution.value) {
        costManager.calculateVideoCost(selectedModel.value.id, selectedResolution.value, selectedDuration.value.toIntOrNull() ?: 8)
    }

    // The right-to-left direction covers both MainLayout and the face MediaPicker below it.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The back lambda pops the back stack, and the route lambda navigates to whatever route
        // string MainLayout passes it.
        MainLayout(
            "استودیو متن به ویدیو",
            true,
            "text_to_video",
            { navController.popBackStack() },
            { route -> navController.navigate(route) },
            content = {
                TextToVideoScreenContent(
                    isGenerating = isGenerating,
                    estimatedCost = estimatedCost,
                    context = context,
                    scope = pScope,
                    repository = genRepo,
                    historyManager = historyManager,
                    outputVideoPath = outputVideoPath,
                    navController = navController,
                    prompt = prompt,
                    openFacePicker = openFacePicker,
                    selectedFaceUri = selectedFaceUri,
                    videoModels = supportedVideoModels,
                    selectedModel = selectedModel,
                    selectedDuration = selectedDuration,
                    selectedRatio = selectedRatio,
                    showAdvancedSettings = showAdvancedSettings,
                    availableResolutions = availableResolutions,
                    selectedResolution = selectedResolution,
                    generationState = genState
                ).Content()
            }
        )

        // Image picker for the face reference
        MediaPicker(
            "image",
            openFacePicker.value,
            { pickedPath ->
                selectedFaceUri.value = pickedPath
                // Clearing the flag after a pick stops the picker from being requested again on
                // the next recomposition.
                openFacePicker.value = false
            }
        )
    }
}
