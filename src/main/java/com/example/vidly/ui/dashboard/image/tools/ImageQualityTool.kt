/*
 * Photo enhancement screen. Its state lives in three remembered holders: the picked input uri, the
 * selected mode and the generation state. The button checks for a photo, sets GENERATING and
 * launches generateEnhancedImage in the screen's coroutine scope. That function sends one
 * IMAGE_EDIT request and writes SUCCESS or FAILED, and the when block renders that state as a
 * result card or an error line. qualityOf gives the quality for a mode, and the mode list prices
 * each mode at that same quality.
 */
package com.example.vidly.ui.dashboard.image.tools

// Not named ImageQualityScreen.kt: `ComposableSingletons$ImageQualityScreenKt` is a hand-written
// class of this package, and the Compose compiler would generate one of that name for that file.

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.ui.UiMessageManager
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** The generation quality each enhance mode is run (and charged) at. */
private fun qualityOf(mode: QualityEnhanceMode) =
    if (mode.id == "upscale_4k") GenerationQuality.ULTRA else GenerationQuality.PRO

/** Image quality: the picked photo is sent through the shared chain as an edit at 2K or 4K. */
@Composable
fun ImageQualityScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    val inputImageUri = remember { mutableStateOf<String?>(null) }
    val openImagePicker = remember { mutableStateOf(false) }
    // The costs are computed once, on first composition. Each uses IMAGE_EDIT and the same quality
    // that qualityOf returns for that id: PRO for "upscale_2k" and ULTRA for "upscale_4k".
    val modes = remember {
        val costs = CreditCostManager()
        listOf(
            QualityEnhanceMode("upscale_2k", "افزایش وضوح 2K", "سریع", "شفاف‌سازی و دو برابر کردن وضوح",
                costs.calculate(GenerationType.IMAGE_EDIT, GenerationQuality.PRO)),
            QualityEnhanceMode("upscale_4k", "افزایش وضوح 4K", "حرفه‌ای", "بیشترین وضوح با بازسازی جزئیات",
                costs.calculate(GenerationType.IMAGE_EDIT, GenerationQuality.ULTRA))
        )
    }
    // The 4K mode, modes[1], is selected by default.
    val selectedMode = remember { mutableStateOf(modes[1]) }
    // Derived on each recomposition, this disables the button and feeds the step row and button
    // label.
    val isGenerating = generationState.value is GenerationState.GENERATING

    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout("افزایش کیفیت", true, "image_quality", { navController.popBackStack() }, { navController.navigate(it) }) {
            Column(Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp)) {
                Text("افزایش کیفیت عکس", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("عکس را آپلود کنید و وضوح آن را تا 4K بالا ببرید", color = Color.LightGray, fontSize = 12.sp)
                Spacer(Modifier.height(16.dp))
                Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
                    StepIndicatorRow(isGenerating, inputImageUri.value)
                }
                Spacer(Modifier.height(16.dp))
                // SUCCESS treats fileUrl as a local file path, and FAILED shows the Persian title
                // of the bilingual error. IDLE and GENERATING add nothing here.
                when (val state = generationState.value) {
                    is GenerationState.SUCCESS -> Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
                        // ImageQualityCardContent returns a lambda over ColumnScope, which is
                        // called with the card's scope.
                        ImageQualityCardContent(File(state.fileUrl), mediaManager, context, navController, generationState)(this)
                    }
                    is GenerationState.FAILED -> Text(UiMessageManager.getBilingualError(0, state.message).titleFa, color = Color(0xFFF87171), fontSize = 13.sp)
                    else -> {}
                }
                Spacer(Modifier.height(16.dp))
                // The input card opens the picker on every tap, so a chosen photo can be replaced.
                Card(
                    Modifier.fillMaxWidth().height(180.dp).clickable { openImagePicker.value = true },
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBg)
                ) { with(ImageCardContent(inputImageUri)) { invoke() } }
                Spacer(Modifier.height(16.dp))
                // Selection is compared by id, so equal ids mark a card as selected even if the
                // instances differ.
                modes.forEach { mode ->
                    val selected = selectedMode.value.id == mode.id
                    Card(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { selectedMode.value = mode },
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = if (selected) VidlyPurple.copy(alpha = 0.35f) else DarkChipBg)
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Row {
                                Text(mode.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.weight(1f))
                                Text(mode.badge, color = PrimaryOrange, fontSize = 11.sp)
                            }
                            Text(mode.description, color = Color.Gray, fontSize = 11.sp)
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
                Button(
                    onClick = {
                        if (inputImageUri.value == null) {
                            Toast.makeText(context, "لطفاً ابتدا عکس ورودی را آپلود کنید", Toast.LENGTH_SHORT).show()
                            return@Button
                        }
                        generationState.value = GenerationState.GENERATING
                        scope.launch {
                            // The uri holder itself is passed, and its value is read when the
                            // request is built; the mode is read once, at launch.
                            generateEnhancedImage(repository, historyManager, context, selectedMode.value, inputImageUri, generationState)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(58.dp),
                    enabled = !isGenerating,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
                ) { ImageQualityButtonContent(isGenerating, selectedMode.value.cost) }
                Spacer(Modifier.height(30.dp))
            }
        }
        // A null uri from a cancelled pick keeps the earlier photo, and the flag is lowered in
        // both cases.
        MediaPicker("image", openImagePicker.value) { uri ->
            if (uri != null) inputImageUri.value = uri
            openImagePicker.value = false
        }
    }
}

/** Ends in SUCCESS (saved to history) or FAILED, like generateEditedImage. */
internal suspend fun generateEnhancedImage(
    repository: GenerationRepository,
    historyManager: HistoryManager,
    context: Context,
    mode: QualityEnhanceMode,
    inputImageUri: MutableState<String?>,
    generationState: MutableState<GenerationState>
) {
    try {
        // Every mode uses the same fixed prompt. Only the quality from qualityOf and the mode
        // title as style tell the modes apart.
        val response = repository.generate(
            GenerationRequest(
                type = GenerationType.IMAGE_EDIT,
                prompt = "افزایش کیفیت و وضوح تصویر با حفظ همه جزئیات",
                quality = qualityOf(mode),
                style = mode.title,
                inputFile = inputImageUri.value
            )
        )
        val fileUrl = response.fileUrl
        // Success needs both the response flag and a non-blank url. Only then is a history entry
        // added, with the mode's precomputed cost.
        if (response.success && !fileUrl.isNullOrBlank()) {
            historyManager.add(
                HistoryItem(System.currentTimeMillis(), mode.title, fileUrl, null, "IMAGE", mode.title, "", System.currentTimeMillis(), cost = mode.cost)
            )
            generationState.value = GenerationState.SUCCESS(fileUrl)
            Toast.makeText(context, "کیفیت تصویر افزایش یافت ✨", Toast.LENGTH_SHORT).show()
        } else {
            // A failed or empty response keeps the repository's own message for the error line.
            generationState.value = GenerationState.FAILED(response.message)
        }
    } catch (e: CancellationException) {
        // Cancellation, such as the remembered scope ending when the screen leaves composition, is
        // rethrown rather than shown as FAILED.
        throw e
    } catch (e: Exception) {
        // Other exceptions become FAILED, with "ERROR" when the exception has no message.
        generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
    }
}
