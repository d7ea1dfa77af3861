/*
 * Shows the text-to-image screen in right-to-left layout. It keeps every choice in remembered
 * MutableState holders that the content, the chips and the bottom sheets all read and write. The
 * content lambda receives those holders and starts generation into generationState. Each bottom
 * sheet is composed only while its boolean flag is true. The face flow runs in two steps: the face
 * sheet raises openFacePicker, and MediaPicker writes the chosen uri back into selectedFaceUri.
 * The cost shown is recomputed from the selected quality on every recomposition.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.widget.Toast
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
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
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.ui.UiMessageManager
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

/** Text to image: prompt, model, ratio, quality, style and an optional face reference. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageCreateScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one repository, history manager and media manager across recompositions. They
    // are created again only when this screen re-enters composition.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }
    // generationState is the single state that generation writes. The screen derives isGenerating
    // and the failure toast from it.
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }

    // The sample, model, ratio and style lists are fixed and remembered once. The selections below
    // start from index 0 of these lists, so none of them may be empty.
    val promptSamples = remember {
        listOf(
            PromptSampleItem("شهر شناور", "شهری شناور در میان ابرها هنگام غروب، نور طلایی، جزئیات زیاد", "فانتزی"),
            PromptSampleItem("پرتره سینمایی", "پرتره سینمایی یک زن در باران شبانه با نورهای نئون", "پرتره"),
            PromptSampleItem("محصول لوکس", "عطر لوکس روی سنگ مرمر سیاه با نور نرم استودیویی", "محصول"),
            PromptSampleItem("طبیعت ایران", "جنگل‌های مه‌آلود شمال ایران در صبح پاییزی", "طبیعت")
        )
    }
    val vidlyModels = remember {
        listOf(
            VidlyImageModel("vidly-1", "Vidly 1", "پیشنهادی", "مناسب پرامپت فارسی، سریع و دقیق", "۱۰ تا ۳۰ اعتبار", 10),
            VidlyImageModel("vidly-1-pro", "Vidly 1 Pro", "کیفیت بالا", "جزئیات بیشتر برای پرتره و محصول", "۱۰ تا ۳۰ اعتبار", 10)
        )
    }
    val aspectRatios = remember {
        listOf("1:1" to "مربع 1:1", "16:9" to "افقی 16:9", "9:16" to "عمودی 9:16", "4:3" to "کلاسیک 4:3", "3:4" to "پرتره 3:4")
    }
    val styles = remember { listOf("واقع‌گرایانه", "سینمایی", "هنری", "سه‌بعدی", "فانتزی", "انیمه") }

    val prompt = remember { mutableStateOf("") }
    val showModelSheet = remember { mutableStateOf(false) }
    // The screen starts with the first model, ratio "1:1", quality "1K", the first style and no
    // face.
    val selectedModel = remember { mutableStateOf(vidlyModels[0]) }
    val showRatioSheet = remember { mutableStateOf(false) }
    val selectedRatio = remember { mutableStateOf(aspectRatios[0]) }
    // Quality is kept as its label; the quality chip cycles it through "1K", "2K" and "4K".
    val selectedQuality = remember { mutableStateOf("1K") }
    val showStyleSheet = remember { mutableStateOf(false) }
    val selectedStyle = remember { mutableStateOf(styles[0]) }
    val selectedFaceUri = remember { mutableStateOf<String?>(null) }
    val showFaceSheet = remember { mutableStateOf(false) }
    // openFacePicker is separate from showFaceSheet. The face sheet raises it, and the MediaPicker
    // below lowers it after every pick or cancel.
    val openFacePicker = remember { mutableStateOf(false) }

    // This is derived on each recomposition, so it flips as soon as generationState leaves or
    // enters GENERATING.
    val isGenerating = generationState.value is GenerationState.GENERATING
    // The price the wallet is charged: the same quality mapping runImageGeneration sends.
    val estimatedCost = CreditCostManager().calculate(
        GenerationType.IMAGE,
        when (selectedQuality.value) {
            "1K" -> GenerationQuality.ECONOMY
            "4K" -> GenerationQuality.ULTRA
            else -> GenerationQuality.PRO
        }
    )

    (generationState.value as? GenerationState.FAILED)?.let { failed ->
        LaunchedEffect(failed) {
            // Keyed on the failed state, the toast runs once for that state rather than on every
            // recomposition.
            Toast.makeText(context, UiMessageManager.getBilingualError(0, failed.message).titleFa, Toast.LENGTH_LONG).show()
        }
    }

    // The right-to-left direction covers the layout, every sheet and the picker provided inside
    // this block.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Back pops the navigation stack, and the route lambda navigates to whatever route
        // MainLayout passes it.
        MainLayout("ساخت تصویر", true, "image_create", { navController.popBackStack() }, { navController.navigate(it) }) {
            // ImageCreateScreenContent returns a composable lambda, which the trailing () invokes
            // at once.
            ImageCreateScreenContent(
                promptSamples, context, isGenerating, scope, repository, historyManager, generationState,
                mediaManager, navController, prompt, showModelSheet, selectedModel, showRatioSheet, selectedRatio,
                selectedQuality, showStyleSheet, selectedStyle, selectedFaceUri, showFaceSheet, estimatedCost
            )()
        }

        // Dismissing a sheet lowers its flag. The selection sheets also receive the flag so that
        // they can close themselves after a choice.
        if (showModelSheet.value) {
            ModalBottomSheet(onDismissRequest = { showModelSheet.value = false }, containerColor = CardBg) {
                with(ImageCreateScreenSheetContent(vidlyModels, selectedModel, showModelSheet)) { invoke() }
            }
        }
        if (showRatioSheet.value) {
            ModalBottomSheet(onDismissRequest = { showRatioSheet.value = false }, containerColor = CardBg) {
                with(AspectRatioSheetContent(aspectRatios, selectedRatio, showRatioSheet)) { Content() }
            }
        }
        if (showStyleSheet.value) {
            ModalBottomSheet(onDismissRequest = { showStyleSheet.value = false }, containerColor = CardBg) {
                // StyleSheetContent returns a lambda over the sheet's scope, which is called here
                // with this.
                StyleSheetContent(styles, selectedStyle, showStyleSheet)(this)
            }
        }
        if (showFaceSheet.value) {
            ModalBottomSheet(onDismissRequest = { showFaceSheet.value = false }, containerColor = CardBg) {
                ImageCreateScreenFaceSheetContent(openFacePicker, showFaceSheet, selectedFaceUri)
            }
        }
        // MediaPicker sits outside the face sheet so that it stays composed after the sheet
        // closes. A null uri keeps the earlier face.
        MediaPicker("image", openFacePicker.value) { uri ->
            if (uri != null) selectedFaceUri.value = uri
            openFacePicker.value = false
        }
    }
}
