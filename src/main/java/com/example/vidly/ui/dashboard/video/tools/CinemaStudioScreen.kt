/*
 * Builds the cinema studio screen. All editable state (scenario, shot and lens parameters,
 * keyframe images, results and generation status) lives in remembered MutableState holders. Those
 * holders go to CinemaStudioConsole, whose returned composable is invoked inside MainLayout, so
 * the console reads and writes the same objects this screen owns. An image MediaPicker placed
 * beside the layout writes the chosen URI into whichever keyframe slot was marked active.
 * Everything is forced into right-to-left layout, and StepItem and KeyframeSlotItem are small
 * building blocks drawn with the shared color constants.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

// Screen colors: the one palette of the video tools package
internal val PrimaryOrange = Color(0xFFF59E0B)
internal val VidlyPurple = Color(0xFF7038FF)
internal val ConsoleAccent = Color(0xFF84CC16)
internal val Background = Color(0xFF090317)
internal val CardBg = Color(0xFF160B28)
internal val DarkChipBg = Color(0xFF22133B)
internal val ChipText = Color.White

@Composable
fun CinemaStudioScreen(navController: NavController) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Both objects are remembered, so recompositions reuse one instance of each, bound to the
    // context of the first composition. A new VidlyAiProvider is created only then.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }

    // Starts IDLE. isGenerating below is recomputed from it on every recomposition, so a write to
    // this holder updates the console.
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    val scenarioText = remember { mutableStateOf("") }

    // Tab State
    val currentConsoleTab = remember { mutableStateOf("داستان") }

    // Parameters
    val shotType = remember { mutableStateOf("تک‌شات") }
    val actorEmotion = remember { mutableStateOf("خودکار (Auto)") }
    val lightingMode = remember { mutableStateOf("خودکار (Auto)") }
    val lensFocal = remember { mutableStateOf("35mm") }
    val lensAperture = remember { mutableStateOf("f/1.4") }
    val lensStyle = remember { mutableStateOf("Anamorphic") }
    val cameraMotion = remember { mutableStateOf("Dolly In") }
    val selectedRatio = remember { mutableStateOf("16:9") }

    // Picker State
    val firstFrameUri = remember { mutableStateOf<String?>(null) }
    val lastFrameUri = remember { mutableStateOf<String?>(null) }
    // Marks which keyframe the picker serves. 1 means the first frame; any other value, including
    // null, sends the picked URI to the last frame (see the MediaPicker callback).
    val activeFramePickerSlot = remember { mutableStateOf<Int?>(null) }
    // Picker visibility flag. It is set true outside this file and reset to false here once a URI
    // arrives.
    val openFramePicker = remember { mutableStateOf(false) }

    // Results
    val outputVideoPath = remember { mutableStateOf<String?>(null) }
    val heroFrameGeneratedUri = remember { mutableStateOf<String?>(null) }

    val isGenerating = generationState.value is GenerationState.GENERATING
    
    val creditCostManager = remember { CreditCostManager() }
    // Computed once per composition from fixed arguments, so it does not change when the ratio,
    // lens or motion choices change.
    val finalRenderCost = remember { creditCostManager.calculateVideoCost("kling-v3-turbo", "1080p", 8) }

    // RTL is provided for everything below, including MainLayout and the picker, so Rows and
    // Start/End alignments in the helpers mirror when drawn here.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            "سینما استودیو",
            true,
            "cinema_studio",
            { navController.popBackStack() },
            { routeMenu -> navController.navigate(routeMenu) }
        ) {
            // CinemaStudioConsole returns a composable lambda, and the trailing () calls it. The
            // holders themselves are passed rather than their current values, so changes made
            // inside the console land in this screen's state.
            CinemaStudioConsole(
                isGenerating = isGenerating,
                heroFrameGeneratedUri = heroFrameGeneratedUri,
                outputVideoPath = outputVideoPath,
                navController = navController,
                scenarioText = scenarioText,
                lensFocal = lensFocal,
                lensAperture = lensAperture,
                lensStyle = lensStyle,
                cameraMotion = cameraMotion,
                selectedRatio = selectedRatio,
                currentConsoleTab = currentConsoleTab,
                shotType = shotType,
                firstFrameUri = firstFrameUri,
                activeFramePickerSlot = activeFramePickerSlot,
                openFramePicker = openFramePicker,
                lastFrameUri = lastFrameUri,
                actorEmotion = actorEmotion,
                context = context,
                scope = coroutineScope,
                repository = repository,
                historyManager = historyManager,
                generationState = generationState,
                heroFrameCost = 18,
                finalRenderCost = finalRenderCost
            )()
        }

        // The picker sits inside the same RTL provider but outside MainLayout, and it only reacts
        // while openFramePicker is true.
        MediaPicker(
            "image",
            openFramePicker.value,
            { uriString ->
                if (activeFramePickerSlot.value == 1) firstFrameUri.value = uriString
                else lastFrameUri.value = uriString
                // The picker is closed after the URI is stored, but activeFramePickerSlot is left
                // unchanged, so the next pick goes to the same slot unless something resets it.
                openFramePicker.value = false
            }
        )
    }
}

@Composable
internal fun StepItem(number: String, label: String, isActive: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = if (isActive) ConsoleAccent else VidlyPurple.copy(alpha = 0.3f)
        ) {
            Text(
                text = number,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                color = if (isActive) Color.Black else Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(4.dp))
        Text(
            text = label,
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
internal fun KeyframeSlotItem(
    title: String,
    uri: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onClear: () -> Unit
) {
    // The whole card is clickable, so tapping either an empty or a filled slot calls onClick.
    // Height is fixed at 100dp, and width comes from the caller's modifier.
    Card(
        modifier = modifier
            .height(100.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = DarkChipBg)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // A non-null uri shows the image, cropped to fill the card, plus a clear button. A
            // null uri shows the add-photo placeholder instead.
            if (uri != null) {
                AsyncImage(
                    model = uri,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // The button handles its own tap, so clearing does not also fire the card's
                // onClick. TopEnd follows layout direction, so under RTL the button sits in the
                // left corner.
                IconButton(
                    onClick = onClear,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(22.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                ) {
                    Text("✕", color = Color.White, fontSize = 10.sp)
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxSize().padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(Icons.Default.AddPhotoAlternate, null, modifier = Modifier.size(22.dp), tint = ConsoleAccent)
                    Spacer(Modifier.height(4.dp))
                    // maxLines = 1 keeps a long title from growing past the fixed card height.
                    Text(title, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
        }
    }
}
