/*
 * Builds the portrait layer-separation screen. Fixed label and credit-note composables are exposed
 * as top-level lambdas, and PortraitScreen keeps all mutable state in remembered holders. That
 * state covers the prompt, the picked image uri, the layer and resolution choices and the
 * generation state. The holders, not their values, go to PortraitScreenContent, so the content can
 * both read and write them. The chosen resolution label sets the per-layer credit figure, the same
 * numbers getResolutionInfo gives. A MediaPicker is driven by the gallery flag and writes the
 * picked uri back.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.navigation.NavController
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

/**
 * Lambda1, 3 and 5 are 12sp white semibold titles whose style forces right-to-left text direction;
 * 2, 4 and 6 are 11sp light-gray descriptions that pass no style.
 */
@Composable
private fun PortraitScreenLambda1() {
    Text(
        text = "Bokeh (پس\u200Cزمینه محو)",
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = Color.White,
        style = LocalTextStyle.current.copy(textDirection = TextDirection.Rtl)
    )
}

@Composable
private fun PortraitScreenLambda2() {
    Text(
        text = "سبک استودیویی: فقط پس\u200Cزمینه سفید.",
        fontSize = 11.sp,
        color = Color.LightGray
    )
}

@Composable
private fun PortraitScreenLambda3() {
    Text(
        text = "Glow (نرم\u200Cسازی)",
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = Color.White,
        style = LocalTextStyle.current.copy(textDirection = TextDirection.Rtl)
    )
}

@Composable
private fun PortraitScreenLambda4() {
    Text(
        text = "لوکس: اضافه\u200Cکردن هاله نور و حفظ جزئیات پوست.",
        fontSize = 11.sp,
        color = Color.LightGray
    )
}

@Composable
private fun PortraitScreenLambda5() {
    Text(
        text = "Rembg",
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = Color.White,
        style = LocalTextStyle.current.copy(textDirection = TextDirection.Rtl)
    )
}

@Composable
private fun PortraitScreenLambda6() {
    Text(
        text = "حذف سریع، مناسب بهینه\u200Cسازی برای اینستاگرام.",
        fontSize = 11.sp,
        color = Color.LightGray
    )
}

/**
 * The ColumnScope receiver means this can only be called inside a Column's content. The icon's
 * null contentDescription leaves it unannounced by screen readers.
 */
@Composable
private fun ColumnScope.PortraitScreenLambda7() {
    Row(
        modifier = Modifier.padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Default.Info,
            contentDescription = null,
            tint = PrimaryOrange,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(10.dp))
        // The note's figures restate what the screen computes in baseCreditPerLayer: 7 credits per
        // layer, 14 at the 2K option.
        Text(
            text = "هزینه بر اساس تعداد لایه\u200Cهای خروجی است (۷ اعتبار برای هر لایه؛ در ۲K ۱۴ اعتبار). فقط لایه\u200Cهای نهایی کسر می\u200Cشود.",
            color = Color.LightGray,
            fontSize = 11.sp,
            lineHeight = 16.sp
        )
    }
}

// Shared, capture-free composable lambdas used by the portrait screen.
internal val portraitLambda1: @Composable () -> Unit = { PortraitScreenLambda1() }

internal val portraitLambda2: @Composable () -> Unit = { PortraitScreenLambda2() }

internal val portraitLambda3: @Composable () -> Unit = { PortraitScreenLambda3() }

internal val portraitLambda4: @Composable () -> Unit = { PortraitScreenLambda4() }

internal val portraitLambda5: @Composable () -> Unit = { PortraitScreenLambda5() }

internal val portraitLambda6: @Composable () -> Unit = { PortraitScreenLambda6() }

/**
 * This keeps the ColumnScope receiver of PortraitScreenLambda7, so callers must invoke it from
 * inside a Column.
 */
internal val portraitLambda7: @Composable ColumnScope.() -> Unit = { PortraitScreenLambda7() }

@Composable
fun PortraitScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Keyless remember builds these once when the screen enters composition and reuses them on
    // recomposition; nothing here survives activity recreation.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }

    // Starts IDLE. Each write to this holder recomposes the screen and so refreshes isGenerating
    // below.
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }

    val promptText = remember { mutableStateOf("") }
    val inputImageUri = remember { mutableStateOf<String?>(null) }

    val showImageGallery = remember { mutableStateOf(false) }

    // Options are matched by exact string, so each default below must equal an entry here:
    // "خودکار" for layers and "۱.۵K" for resolution.
    val layersOptions = remember { listOf("خودکار", "۲ برش + پایه", "۳ برش + پایه", "۵ برش + پایه", "۸ برش + پایه") }
    val selectedLayers = remember { mutableStateOf("خودکار") }

    val resolutionOptions = remember { listOf("خودکار", "۱K", "۱.۵K", "۲K") }
    val selectedResolution = remember { mutableStateOf("۱.۵K") }

    val isGenerating = generationState.value is GenerationState.GENERATING

    // Only the label written with the Persian digit, "۲K", matches; any other label gives 7. The
    // default "۱.۵K" gives 7, and picking "۲K" gives 14.
    val baseCreditPerLayer = if (selectedResolution.value == "۲K") 14 else 7

    // Right-to-left layout applies to everything inside, the MediaPicker as well as MainLayout's
    // content.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The arguments are positional: title, a flag, the route id "portrait_studio", a back
        // action that pops the back stack, and a callback that forwards any route it gets to
        // navController.
        MainLayout(
            "جداسازی لایه‌ها",
            true,
            "portrait_studio",
            { navController.popBackStack() },
            { route -> navController.navigate(route) }
        ) {
            PortraitScreenContent(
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

        // This sits beside MainLayout and receives only the flag's current value, so its
        // visibility is controlled through showImageGallery alone.
        MediaPicker("image", showImageGallery.value) { uri ->
            inputImageUri.value = uri
            // Clearing the flag after storing the uri stops the picker from being requested again
            // on the next recomposition.
            showImageGallery.value = false
        }
    }
}

/** The selected-chip colour of the layer and resolution options. */
internal val OrangeAccent = PrimaryOrange

/**
 * A resolution option's quality (as runPortraitLayerSeparation sends it) and its credits per layer
 * (as the screen counts them): 2K is ULTRA at 14, any other option PRO at 7.
 */
internal fun getResolutionInfo(resolution: String): Pair<GenerationQuality, Int> =
    if (resolution == "۲K") GenerationQuality.ULTRA to 14 else GenerationQuality.PRO to 7
