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

private val Background = Color(0xFF090317)
private val CardBg = Color(0xFF160B28)
private val DarkChipBg = Color(0xFF22133B)
private val PrimaryOrange = Color(0xFFF59E0B)
private val VidlyPurple = Color(0xFF7038FF)

@Composable
fun PortraitScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // remember keeps one repository and one set of managers across recompositions instead of
    // building new ones each frame.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }

    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }

    val promptText = remember { mutableStateOf("") }
    val inputImageUri = remember { mutableStateOf<String?>(null) }

    val showImageGallery = remember { mutableStateOf(false) }

    val layersOptions = remember { listOf("خودکار", "۲ برش + پایه", "۳ برش + پایه", "۵ برش + پایه", "۸ برش + پایه") }
    // Like the resolution default, this must equal an entry of layersOptions exactly.
    val selectedLayers = remember { mutableStateOf("خودکار") }

    val resolutionOptions = remember { listOf("خودکار", "۱K", "۱.۵K", "۲K") }
    // The default must match an entry of resolutionOptions character for character, Persian digits
    // included, or no option shows as selected.
    val selectedResolution = remember { mutableStateOf("۱.۵K") }

    val isGenerating = generationState.value is GenerationState.GENERATING

    // Only the exact label "۲K" costs 14 credits per layer; every other choice, including
    // "خودکار", costs 7. Example: "۱.۵K" gives 7 per layer.
    val baseCreditPerLayer = if (selectedResolution.value == "۲K") 14 else 7

    // Forces right-to-left layout for the Persian labels; the picker sits inside too, so it is
    // mirrored as well.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            title = "جداسازی لایه‌ها",
            showBack = true,
            currentRoute = "portrait_studio",
            onBackClick = { navController.popBackStack() },
            onNavigate = { route -> navController.navigate(route) }
        ) {
            PortraitContent(
                isGenerating,
                context,
                scope,
                repository,
                historyManager,
                generationState,
                mediaManager,
                navController,
                showImageGallery,
                inputImageUri,
                layersOptions,
                resolutionOptions,
                promptText,
                selectedLayers,
                selectedResolution,
                baseCreditPerLayer
            )
        }

        // The value handed back on dismiss replaces the current input image, and the picker closes
        // in the same step.
        MediaPicker(
            type = "image",
            isOpen = showImageGallery.value,
            onDismiss = { uri ->
                inputImageUri.value = uri
                showImageGallery.value = false
            }
        )
    }
}
