package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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

private val VidlyPurple = Color(0xFF7038FF)
private val PrimaryOrange = Color(0xFFF59E0B)
private val DarkChipBg = Color(0xFF22133B)
private val CardBg = Color(0xFF160B28)
private val Background = Color(0xFF090317)

@Composable
fun TextToVideoScreen(navController: NavController) {
    val context = LocalContext.current
    val pScope = rememberCoroutineScope()
    // These are remembered, so one repository and one history manager serve every recomposition of
    // this screen.
    val genRepo = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }

    var genState by remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    var prompt by remember { mutableStateOf("") }
    var selectedFaceUri by remember { mutableStateOf<String?>(null) }
    var openFacePicker by remember { mutableStateOf(false) }
    var outputVideoPath by remember { mutableStateOf<String?>(null) }
    var showAdvancedSettings by remember { mutableStateOf(false) }

    // This is remembered without keys, so the same option instances survive recomposition and stay
    // comparable with selectedModel.
    val supportedVideoModels = remember {
        listOf(
            VidlyTextVideoModelOption(
                id = "vidly-video-1",
                title = "ویدلی ویدیو ۱ (Vidly Video 1)",
                subtitle = "مناسب فارسی",
                durationDigits = 16
            ),
            VidlyTextVideoModelOption(
                id = "vidly-video-1-pro",
                title = "ویدلی ویدیو ۱ پرو (Vidly Video 1 Pro)",
                subtitle = "کیفیت بالا",
                durationDigits = 24
            ),
            VidlyTextVideoModelOption(
                id = "wan-3",
                title = "وان ۳.۰ (Wan 3.0)",
                subtitle = "انیمیشن سینمایی",
                durationDigits = 16
            ),
            VidlyTextVideoModelOption(
                id = "kling-v3-turbo",
                title = "کلینگ توربو (Kling Turbo)",
                subtitle = "واقع\u200cگرایانه",
                durationDigits = 18
            )
        )
    }

    // The screen starts on the first listed model.
    var selectedModel by remember { mutableStateOf(supportedVideoModels[0]) }
    var selectedDuration by remember { mutableStateOf("8") }
    var selectedRatio by remember { mutableStateOf("9:16") }

    // Resolution configurations
    var selectedResolution by remember { mutableStateOf("720p") }

    // This is derived on each recomposition from genState, not stored separately.
    val isGenerating = genState is GenerationState.GENERATING

    // Determine available resolutions dynamically per model
    val availableResolutions = remember(selectedModel) {
        // Lists are chosen by model id. Any id not named here gets all three resolutions.
        when (selectedModel.id) {
            "vidly-video-1" -> listOf("480p", "720p")
            "kling-v3-turbo" -> listOf("720p", "1080p")
            else -> listOf("480p", "720p", "1080p")
        }
    }

    // Automatically clean/fallback resolution when a new model is picked
    LaunchedEffect(selectedModel) {
        // This runs after composition, once per model change. If the current resolution is not
        // offered, it falls back to the last, highest entry. For example, switching to
        // "kling-v3-turbo" with "480p" selected gives "1080p". "720p" is used only if the list is
        // empty.
        if (!availableResolutions.contains(selectedResolution)) {
            selectedResolution = availableResolutions.lastOrNull() ?: "720p"
        }
    }

    val costManager = remember { CreditCostManager() }
    // The cost is recomputed only when model, duration or resolution changes.
    val estimatedCost = remember(selectedModel, selectedDuration, selectedResolution) {
        // A duration that is not a whole number is priced as 8 seconds.
        costManager.calculateVideoCost(selectedModel.id, selectedResolution, selectedDuration.toIntOrNull() ?: 8)
    }

    // The whole screen, including the picker, is laid out right-to-left for the Persian text,
    // whatever the device locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            title = "استودیو متن به ویدیو",
            showBackButton = true,
            currentRoute = "text_to_video",
            onBackClick = { navController.popBackStack() },
            onBottomNavItemClick = { route -> navController.navigate(route) },
            content = {
                TextToVideoScreenContent(
                    isGenerating = isGenerating,
                    estimatedCost = estimatedCost,
                    context = context,
                    pScope = pScope,
                    genRepo = genRepo,
                    historyManager = historyManager,
                    outputVideoPath = outputVideoPath,
                    navController = navController,
                    prompt = prompt,
                    openFacePicker = openFacePicker,
                    selectedFaceUri = selectedFaceUri,
                    supportedVideoModels = supportedVideoModels,
                    selectedModel = selectedModel,
                    selectedDuration = selectedDuration,
                    selectedRatio = selectedRatio,
                    showAdvancedSettings = showAdvancedSettings,
                    availableResolutions = availableResolutions,
                    selectedResolution = selectedResolution,
                    genState = genState
                )
            }
        )

        // Image picker for the face reference
        MediaPicker(
            type = "image",
            launch = openFacePicker,
            onMediaPicked = { pickedPath ->
                selectedFaceUri = pickedPath
                openFacePicker = false
            }
        )
    }
}
