/*
 * Builds the right-to-left image-to-video screen and keeps every form value as remembered Compose
 * state: prompt, hero image, face reference, model, duration, aspect ratio, resolution and
 * generation status. The MutableState holders themselves, not their values, go to
 * ImageToVideoScreenContent, so its edits land back here and trigger recomposition. The resolution
 * list is derived from the chosen model, and an effect moves the selected resolution into that
 * list after a model change. The credit estimate is recomputed from model, duration and
 * resolution. Two MediaPicker dialogs, shown by boolean flags, write the picked URL into the
 * matching image state.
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

/**
 * Farsi image-to-video panel.
 *
 * - Hero reference image (MediaPicker)
 * - Motion prompt with ready-made samples, optional face reference
 * - Model + duration + aspect-ratio + resolution selection with a
 *   credit cost estimate
 */
@Composable
fun ImageToVideoScreen(controller: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Both helpers sit inside remember, so one instance lives for as long as the screen stays in
    // composition instead of being rebuilt on every recomposition.
    val generationRepo = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    // Starts IDLE; isGenerating below is read from this holder, so any state change the content
    // writes here recomposes the screen.
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }

    val motionPrompt = remember { mutableStateOf("") }
    val heroImageUri = remember { mutableStateOf<String?>(null) }
    val showImagePicker = remember { mutableStateOf(false) }
    val faceReferenceUri = remember { mutableStateOf<String?>(null) }
    val showFacePicker = remember { mutableStateOf(false) }
    val videoOutputPath = remember { mutableStateOf<String?>(null) }
    val showAdvancedPanel = remember { mutableStateOf(false) }

    val modelOptions = remember {
        listOf(
            VidlyVideoModelOption("vidly-video-1", "ویدلی ویدیو ۱ (Vidly Video 1)", "مناسب فارسی", 16),
            VidlyVideoModelOption("vidly-video-1-pro", "ویدلی ویدیو ۱ پرو (Vidly Video 1 Pro)", "کیفیت سینمایی", 24),
            VidlyVideoModelOption("wan-3", "وان ۳.۰ (Wan 3.0)", "انیمیشن قدرتمند", 16),
            VidlyVideoModelOption("kling-v3-turbo", "کلینگ توربو (Kling Turbo)", "حرکت زنده", 18)
        )
    }
    val motionPrompts = remember {
        listOf(
            MotionPromptSample(
                "آنباکسینگ طرح تی\u200cشرت",
                "حرکت دوربین آنباکسینگ تی\u200cشرت با زاویه چرخش ۳۶۰ درجه و نور نرم"
            ),
            MotionPromptSample(
                "کشیدن تی\u200cشرت از چوب\u200cلباس",
                "حرکت دست در حال برداشتن تی\u200cشرت از چوب\u200cلباس با افکت زنده"
            ),
            MotionPromptSample(
                "آشکار شدن باکت\u200cهت",
                "زوم آرام دوربین روی کلاه و آشکار شدن جزئیات پارچه و لوگو"
            ),
            MotionPromptSample(
                "زوم سریع روی کلاه",
                "زوم سریع و دراماتیک دوربین روی کلاه با نور غروب آفتاب"
            ),
            MotionPromptSample(
                "ازدحام عکاسی با موبایل",
                "پانورامای دوربین از جمعیت عکاسان با فلش\u200cهای موبایل در محیط شب"
            ),
            MotionPromptSample(
                "چرخش و ارائه تی\u200cشرت",
                "چرخش دورانی دوربین دور تی\u200cشرت استودیویی روی مانکن"
            )
        )
    }
    // Defaults to the first entry, vidly-video-1, which offers only 480p and 720p; the default
    // resolution of 720p is valid for it.
    val selectedModel = remember { mutableStateOf(modelOptions[0]) }
    // Duration is held as a string and only turned into a number when the cost is estimated.
    val selectedDuration = remember { mutableStateOf("8") }
    val selectedAspect = remember { mutableStateOf("9:16") }
    val selectedResolution = remember { mutableStateOf("720p") }

    // Not remembered: it is re-read on each recomposition, so it follows generationState without a
    // key.
    val isGenerating = generationState.value is GenerationState.GENERATING

    // Resolution tiers offered for the chosen model.
    val currentAvailableRes = remember(selectedModel.value) {
        // Keyed on the selected model, so the list is rebuilt only when the model changes; any id
        // not named here, such as vidly-video-1-pro or wan-3, gets all three tiers.
        when (selectedModel.value.id) {
            "vidly-video-1" -> listOf("480p", "720p")
            "kling-v3-turbo" -> listOf("720p", "1080p")
            else -> listOf("480p", "720p", "1080p")
        }
    }
    // Clamp the user's previous selection if they switched to a model that
    // no longer offers their chosen tier.
    LaunchedEffect(selectedModel.value) {
        // Example: with wan-3 at 1080p, switching to vidly-video-1 gives the list 480p and 720p,
        // 1080p is missing, so the selection becomes the last entry, 720p. The "720p" fallback
        // applies only to an empty list, which the branches above never produce.
        if (!currentAvailableRes.contains(selectedResolution.value)) {
            selectedResolution.value = currentAvailableRes.lastOrNull() ?: "720p"
        }
    }
    val creditCostManager = remember { CreditCostManager() }
    // The aspect ratio is not a key, so changing it leaves the estimate as it is.
    val estimatedCost = remember(
        selectedModel.value,
        selectedDuration.value,
        selectedResolution.value,
    ) {
        creditCostManager.calculateVideoCost(
            model = selectedModel.value.id,
            resolution = selectedResolution.value,
            durationSec = selectedDuration.value.toIntOrNull() ?: 8,
        )
    }

    // Everything inside, including both pickers, is laid out right to left for the Farsi text.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The back callback pops the navigation stack, and the route callback navigates to
        // whatever route string it receives.
        MainLayout(
            "استودیو عکس به ویدیو",
            true,
            "image_to_video",
            { controller.popBackStack() },
            { route -> controller.navigate(route) }
        ) {
            ImageToVideoScreenContent(
                motionPrompts = motionPrompts,
                isGenerating = isGenerating,
                estimatedCost = estimatedCost,
                context = context,
                scope = scope,
                repository = generationRepo,
                historyManager = historyManager,
                outputVideoPath = videoOutputPath,
                navController = controller,
                openImagePicker = showImagePicker,
                inputImageUri = heroImageUri,
                prompt = motionPrompt,
                videoModels = modelOptions,
                selectedModel = selectedModel,
                selectedDuration = selectedDuration,
                selectedRatio = selectedAspect,
                showAdvancedSettings = showAdvancedPanel,
                availableResolutions = currentAvailableRes,
                selectedResolution = selectedResolution,
                generationState = generationState,
                selectedFaceUri = faceReferenceUri,
            )
        }

        // Dialogs
        MediaPicker(
            "image",
            showImagePicker.value,
            { url ->
                heroImageUri.value = url
                // The picker's visibility follows this flag, so clearing it after a pick closes
                // the dialog; the URL is stored first.
                showImagePicker.value = false
            }
        )
        MediaPicker(
            "image",
            showFacePicker.value,
            { url ->
                faceReferenceUri.value = url
                // Works like the hero picker but fills the face reference instead, and clears only
                // its own flag.
                showFacePicker.value = false
            }
        )
    }
}
