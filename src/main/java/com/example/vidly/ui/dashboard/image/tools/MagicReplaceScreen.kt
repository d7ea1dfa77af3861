/*
 * Builds the right-to-left region-editing screen: it keeps the prompt, the picked image URI, the
 * picker visibility and the chosen model as remembered state and passes them all to
 * MagicReplaceScreenContent inside MainLayout. Each model option gets its credit cost from
 * CreditCostManager for IMAGE_EDIT at PRO or ECONOMY quality. A MediaPicker, shown while
 * openImagePicker is true, stores the picked URI and registers it with the view model as the
 * "MAIN" reference image. The generating flag is read from the view model on each composition.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout
import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel

// ======================================================================
// صفحه جایگزینی جادویی
// ======================================================================

internal val Background = Color(0xFF090317)
internal val CardBg = Color(0xFF160B28)
internal val PrimaryOrange = Color(0xFFF59E0B)
internal val VidlyPurple = Color(0xFF7038FF)
internal val DarkChipBg = Color(0xFF22133B)
internal val YellowBrushColor = Color(0xFFFACC15)

/**
 * Holds no generation logic itself; it only creates state and wires callbacks, leaving editing of
 * that state to the content composable.
 */
@Composable
fun MagicReplaceScreen(
    navController: NavController,
    viewModel: ImageStudioViewModel
) {
    val context = LocalContext.current
    // Because of remember with no keys, one manager is created when the screen first composes and
    // is reused across recompositions.
    val mediaManager = remember { VidlyMediaManager(context) }

    // The state objects themselves, not their values, are passed down, so the content can write to
    // them and this screen sees the changes.
    val promptText = remember { mutableStateOf("") }
    val inputImageUri = remember { mutableStateOf<String?>(null) }
    // Setting this to true shows the picker; the picker callback sets it back to false.
    val openImagePicker = remember { mutableStateOf(false) }

    // مدل‌های Inpainting
    val inpaintModels = remember {
        // Inside remember, so each cost is computed once and is not recalculated on recomposition.
        listOf(
            // cost is what the wallet is charged for the quality each model is run at (2K, 1K).
            InpaintModelOption(
                id = "vidly-1-pro",
                title = "ویدلی ۱ پرو (Vidly 1 Pro)",
                badge = "بهترین مدل",
                description = "کیفیت بالاتر، خروجی ۲K",
                cost = CreditCostManager().calculate(GenerationType.IMAGE_EDIT, GenerationQuality.PRO)
            ),
            InpaintModelOption(
                id = "vidly-1",
                title = "ویدلی ۱ (Vidly 1)",
                badge = "اقتصادی‌تر",
                description = "سرعت بالا و هزینه مناسب",
                cost = CreditCostManager().calculate(GenerationType.IMAGE_EDIT, GenerationQuality.ECONOMY)
            )
        )
    }

    val quickActionPrompts = remember {
        listOf(
            "حذف شیء انتخاب‌شده",
            "جایگزینی با گل قرمز",
            "تغییر رنگ به آبی",
            "اضافه کردن سایه طبیعی",
            "پاک کردن پس‌زمینه",
            "جایگزینی با آسمان آبی"
        )
    }

    // Starts on the first list entry, the "vidly-1-pro" option at PRO quality.
    val selectedInpaintModel = remember { mutableStateOf(inpaintModels[0]) }

    // True only while the state is GENERATING; it is computed fresh on each composition rather
    // than stored.
    val isGenerating = viewModel.generationState is GenerationState.GENERATING

    // Applies right-to-left direction to both the layout and the picker below it.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The back callback pops the navigation back stack, and the route callback navigates to
        // whatever route string it is given.
        MainLayout(
            "ویرایش ناحیه‌ای",
            true,
            "magic_replace",
            { navController.popBackStack() },
            { route -> navController.navigate(route) }
        ) {
            MagicReplaceScreenContent(
                viewModel = viewModel,
                isGenerating = isGenerating,
                context = context,
                inputImageUri = inputImageUri,
                mediaManager = mediaManager,
                navController = navController,
                openImagePicker = openImagePicker,
                inpaintModels = inpaintModels,
                selectedInpaintModel = selectedInpaintModel,
                quickActionPrompts = quickActionPrompts,
                promptText = promptText
            )
        }

        MediaPicker("image", openImagePicker.value) { uri ->
            inputImageUri.value = uri
            // A null URI, such as a cancelled pick, still clears the stored image above but adds
            // no reference image.
            uri?.let {
                viewModel.addReferenceImage("MAIN", "عکس اصلی", it)
            }
            // Runs for both outcomes, because the picker's visibility comes only from this state
            // and it would otherwise stay open.
            openImagePicker.value = false
        }
    }
}

