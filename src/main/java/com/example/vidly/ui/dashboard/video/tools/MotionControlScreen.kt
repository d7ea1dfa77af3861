/*
 * Builds a motion-control screen. The top-level composable creates the repository, history manager
 * and all form state once, then passes the state holders to MotionControlContent inside
 * MainLayout, with everything set to right-to-left layout. Two MediaPicker instances are shown or
 * hidden by boolean flags. Each picker's callback writes the chosen URI into its state and clears
 * its flag. StepIndicatorItem draws a numbered badge beside a title and subtitle, styled by
 * whether the step is active.
 */
package com.example.vidly.ui.dashboard.video.tools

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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

/**
 * Motion Control Screen
 * Lets users drive video motion using a reference video and a subject image.
 */

@Composable
fun MotionControlScreen(navController: NavController) {
    val context = LocalContext.current
    // This scope is tied to the composition, so coroutines launched from it are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    
    // Core Managers
    val generationRepository = remember { GenerationRepository(context, VidlyAiProvider()) }
    // remember without keys builds both objects once and reuses them across recompositions,
    // instead of recreating them on every state change.
    val historyManager = remember { HistoryManager(context) }
    
    // State
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    // This is derived again on each recomposition. Reading generationState.value here means any
    // change to it recomposes this function.
    val isGenerating = generationState.value is GenerationState.GENERATING
    
    // These are passed down as MutableState holders rather than plain values, so the callee can
    // both read and assign them.
    val prompt = remember { mutableStateOf("") }
    val selectedResolution = remember { mutableStateOf("720p") }
    // The defaults are exact option label strings. Any code that compares against them must use
    // identical text.
    val selectedOrientation = remember { mutableStateOf("از ویدیو") }
    val selectedBgSource = remember { mutableStateOf("پس‌زمینه ویدیو") }
    
    // null means the user has not picked a file yet.
    val subjectImageUri = remember { mutableStateOf<String?>(null) }
    val motionVideoUri = remember { mutableStateOf<String?>(null) }
    val showImagePicker = remember { mutableStateOf(false) }
    val showVideoPicker = remember { mutableStateOf(false) }
    
    // Starts as null and is shared with the content through its holder.
    val outputVideoPath = remember { mutableStateOf<String?>(null) }
    
    // Using CreditCostManager for pricing
    val creditManager = remember { CreditCostManager() }
    // Keyed on the resolution string, so calculateVideoCost runs again only when it changes. For
    // example, switching from "720p" to another value recomputes the cost, while prompt or picker
    // changes reuse the cached result. The model id and duration are fixed.
    val estimatedCost = remember(selectedResolution.value) {
        // Map UI resolution to CreditCostManager param
        val res = selectedResolution.value
        // Cost is estimated for an 8s clip
        creditManager.calculateVideoCost("kling-v3-turbo", res, 8)
    }

    // The RTL override covers MainLayout and both pickers, so their row order and alignment
    // mirror.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            "کنترل حرکت",
            true,
            "motion_control",
            { navController.popBackStack() },
            { navController.navigate(it) }
        ) {
            MotionControlContent(
                isGenerating = isGenerating,
                context = context,
                scope = scope,
                generationRepository = generationRepository,
                historyManager = historyManager,
                subjectImageUri = subjectImageUri,
                motionVideoUri = motionVideoUri,
                outputVideoPath = outputVideoPath,
                navController = navController,
                showImagePicker = showImagePicker,
                showVideoPicker = showVideoPicker,
                prompt = prompt,
                selectedResolution = selectedResolution,
                selectedOrientation = selectedOrientation,
                selectedBgSource = selectedBgSource,
                generationState = generationState,
                estimatedCost = estimatedCost
            )
        }
        
        // Visibility follows showImagePicker. Selecting a file stores its uri and clears the flag,
        // which hides the picker on the next recomposition.
        MediaPicker(
            "image",
            showImagePicker.value,
            { uri ->
                subjectImageUri.value = uri
                showImagePicker.value = false
            }
        )
        
        // This works like the image picker but writes to motionVideoUri and showVideoPicker.
        MediaPicker(
            "video",
            showVideoPicker.value,
            { uri ->
                motionVideoUri.value = uri
                showVideoPicker.value = false
            }
        )
    }
}

@Composable
internal fun StepIndicatorItem(stepNumber: String, title: String, subtitle: String, isActive: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // An active badge is PrimaryOrange with black text. An inactive badge is VidlyPurple at
        // 30% alpha with white text, keeping the label readable on either fill.
        Surface(shape = RoundedCornerShape(10.dp), color = if (isActive) PrimaryOrange else VidlyPurple.copy(alpha = 0.3f)) {
            Text(stepNumber, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = if (isActive) Color.Black else Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(6.dp))
        Column {
            Text(title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The subtitle is smaller and gray so it reads as secondary to the title.
            Text(subtitle, color = Color.Gray, fontSize = 9.sp)
        }
    }
}
