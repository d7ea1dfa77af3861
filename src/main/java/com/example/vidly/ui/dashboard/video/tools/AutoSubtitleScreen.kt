/*
 * Runs the auto-subtitle tool screen. It creates the repository, history manager and generation
 * state once, keeps the subtitle settings in remembered state, and passes them to
 * AutoSubtitleContent inside MainLayout. Everything is laid out right to left. The content opens
 * the video picker by setting a boolean flag through a callback. The picker's result stores the
 * chosen URL and clears that flag. Generation status and output path come back through shared
 * MutableState objects, which the screen reads to derive isGenerating.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.Arrangement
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
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

@Composable
fun AutoSubtitleScreen(navController: NavController) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one repository and its provider for as long as this screen stays in
    // composition, instead of building new ones on each recomposition.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    // Kept as a MutableState object rather than a delegated var, so AutoSubtitleContent can write
    // the status directly and this screen recomposes when it changes.
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }

    var inputVideoUri by remember { mutableStateOf<String?>(null) }
    var openVideoPicker by remember { mutableStateOf(false) }

    var selectedStyle by remember { mutableStateOf("کارائوکه") }
    var selectedPosition by remember { mutableStateOf("ریلز") }
    var fontSizePercentage by remember { mutableStateOf(100f) }
    var wordsPerLine by remember { mutableStateOf(3f) }
    var applyZoom by remember { mutableStateOf(1f) }
    var removeFillers by remember { mutableStateOf(true) }
    var selectedLanguage by remember { mutableStateOf("تشخیص خودکار") }

    // Passed down as the state object itself, so the content can write the result path without a
    // separate callback.
    val outputVideoPath = remember { mutableStateOf<String?>(null) }

    // Recomputed on every recomposition from generationState.value, so it tracks each status
    // change.
    val isGenerating = generationState.value is GenerationState.GENERATING

    // ─── وصل کردن به پایگاه قیمتگذاری یکپارچه ───
    val creditCostManager = remember { CreditCostManager() }
    // Computed once with a fixed model name, resolution and duration of 8, so the cost shown does
    // not change with the chosen video or settings.
    val transcribeCost = remember {
        creditCostManager.calculateVideoCost("vidly-video-1", "720p", 8)
    }

    // The layout and the picker sit inside one provider, so both get right-to-left direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Back calls popBackStack, and route selections are forwarded to navController.navigate.
        MainLayout(
            "زیرنویس خودکار",
            true,
            "auto_subtitle",
            { navController.popBackStack() },
            { route -> navController.navigate(route) }
        ) {
            // Gets plain snapshots of the setting values plus a setter for the picker flag, so the
            // content cannot change the settings directly.
            AutoSubtitleContent(
                isGenerating = isGenerating,
                context = context,
                coroutineScope = coroutineScope,
                repository = repository,
                historyManager = historyManager,
                inputVideoUri = inputVideoUri,
                outputVideoPath = outputVideoPath,
                navController = navController,
                openVideoPicker = { openVideoPicker = it },
                selectedStyle = selectedStyle,
                selectedPosition = selectedPosition,
                fontSizePercentage = fontSizePercentage,
                wordsPerLine = wordsPerLine,
                removeFillers = removeFillers,
                selectedLanguage = selectedLanguage,
                generationState = generationState,
                transcribeCost = transcribeCost
            )
        }

        // The picker is shown while openVideoPicker is true.
        MediaPicker(
            "video",
            openVideoPicker,
            { url ->
                inputVideoUri = url
                // Clearing the flag after a pick means the picker opens again only when the
                // content sets it back to true.
                openVideoPicker = false
            }
        )
    }
}
