/*
 * Lays out the camera angle tool as one scrolling column. Every choice lives in MutableState
 * holders owned by the caller, so this composable keeps no state of its own and only reads and
 * writes them. Reading generationState decides what sits above the photo card: the result card on
 * SUCCESS, an error line on FAILED, and nothing otherwise. The generate button first checks that a
 * photo URI is set, then sets GENERATING and launches generateAngleShift in the caller's scope
 * with the same holders. The top-level lambdas are fixed icons and titles reused through
 * ComposableSingletonsMultiStudioScreen.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.ui.UiMessageManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The icons and labels ComposableSingletonsMultiStudioScreen hands out as downloadIcon, shareIcon,
// deleteIcon, cameraToSubjectLabel, presetAnglesTitle and aspectRatioTitle.
internal val ComposableSingletonsMultiStudioScreen1: @Composable () -> Unit = { Icon(Icons.Default.Download, null, tint = Color.White) }
internal val ComposableSingletonsMultiStudioScreen2: @Composable () -> Unit = { Icon(Icons.Default.Share, null, tint = Color.White) }
/**
 * The delete icon is tinted red, while the download and share icons stay white.
 */
internal val ComposableSingletonsMultiStudioScreen3: @Composable () -> Unit = { Icon(Icons.Default.Delete, null, tint = Color.Red) }
/**
 * This is a small label with its own padding at 10 sp, unlike the two bold 15 sp section titles
 * below it.
 */
internal val ComposableSingletonsMultiStudioScreen4: @Composable () -> Unit = {
    Text("🎥 دوربین ← سوژه", Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White, fontSize = 10.sp)
}
internal val ComposableSingletonsMultiStudioScreen5: @Composable () -> Unit = {
    Text("زاویه‌های آماده", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
internal val ComposableSingletonsMultiStudioScreen6: @Composable () -> Unit = {
    Text("نسبت تصویر", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

/**
 * The angle shift screen: the photo, the angle presets, the 3D sphere with its sliders, the ratio,
 * an extra prompt, and the generate button (generateAngleShift); the result card on SUCCESS.
 */
@Composable
internal fun MultiStudioContent(
    anglePresets: List<CameraAnglePreset>,
    isGenerating: Boolean,
    context: Context,
    scope: CoroutineScope,
    repository: GenerationRepository,
    historyManager: HistoryManager,
    inputImageUri: MutableState<String?>,
    generationState: MutableState<GenerationState>,
    mediaManager: VidlyMediaManager,
    openImagePicker: MutableState<Boolean>,
    selectedPreset: MutableState<CameraAnglePreset>,
    customAngle: MutableState<Float>,
    customElevation: MutableState<Float>,
    additionalPrompt: MutableState<String>,
    selectedRatio: MutableState<String>,
    estimatedCost: Int
) {
    // verticalScroll comes before padding, so the 16 dp inset scrolls with the content instead of
    // framing a fixed viewport.
    Column(Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("زاویه جدید دوربین", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("همان صحنه را از زاویه‌ای تازه ببینید", color = Color.LightGray, fontSize = 12.sp)
        // StepIndicatorRowContent returns a lambda that is called at once with this column's
        // scope, so its row is placed inside this column.
        StepIndicatorRowContent(isGenerating, inputImageUri)(this)

        // The when reads generationState.value during composition, so any later assignment to the
        // holder recomposes this block. Every state other than SUCCESS and FAILED, GENERATING
        // included, falls to the empty branch. On FAILED only the title from getBilingualError,
        // called with code 0 and the state's message, is shown.
        when (val state = generationState.value) {
            is GenerationState.SUCCESS -> Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
                // state.fileUrl is wrapped in a File, so it is taken as a local path. The
                // generationState holder itself is passed along, not its value.
                MultiStudioColumnContent(File(state.fileUrl), mediaManager, context, generationState)
            }
            is GenerationState.FAILED -> Text(UiMessageManager.getBilingualError(0, state.message).titleFa, color = Color(0xFFF87171), fontSize = 13.sp)
            else -> {}
        }
        Spacer(Modifier.height(12.dp))

        // A tap anywhere on the card only sets openImagePicker to true, and nothing in this file
        // sets it back.
        Card(
            Modifier.fillMaxWidth().height(180.dp).clickable { openImagePicker.value = true },
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = CardBg)
        ) { multiStudioImageContent(inputImageUri) }
        Spacer(Modifier.height(16.dp))

        ComposableSingletonsMultiStudioScreen.presetAnglesTitle()
        Spacer(Modifier.height(8.dp))
        // The grid sits inside a vertically scrolling column, so it needs the fixed 130 dp height,
        // because a lazy grid with unbounded height in the scroll direction fails when measured.
        // With four columns, presets beyond what fits in 130 dp scroll inside the grid itself.
        LazyVerticalGrid(
            GridCells.Fixed(4),
            Modifier.fillMaxWidth().height(130.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Cells are addressed by index only. Each cell gets the whole list, its index and the
            // selection and slider holders.
            items(anglePresets.size) { MultiStudioItemContent(anglePresets, selectedPreset, customAngle, customElevation, it) }
        }
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
            // This is the overload taking the preset and the two slider holders, not the File one
            // used for the result card.
            MultiStudioColumnContent(selectedPreset, customAngle, customElevation)
        }
        Spacer(Modifier.height(16.dp))

        ComposableSingletonsMultiStudioScreen.aspectRatioTitle()
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // selectedRatio stores the chip's label string itself, the first label included. A
            // stored value not among these four leaves every chip unselected.
            listOf("خودکار", "1:1", "16:9", "9:16").forEach { ratio ->
                FilterChip(selected = selectedRatio.value == ratio, onClick = { selectedRatio.value = ratio }, label = { Text(ratio) })
            }
        }
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
            additionalPromptField(isGenerating, additionalPrompt)
        }
        Spacer(Modifier.height(12.dp))
        Card(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = DarkChipBg),
            content = ComposableSingletonsMultiStudioScreen.directingTipCardContent
        )
        Spacer(Modifier.height(20.dp))

        // enabled follows the isGenerating parameter, not generationState. Blocking a second tap
        // while a request runs therefore depends on the caller deriving isGenerating from that
        // state.
        Button(
            onClick = {
                if (inputImageUri.value == null) {
                    // With no input photo, the click shows a short toast and returns from the
                    // onClick lambda only. generationState stays as it was and nothing is
                    // launched.
                    Toast.makeText(context, "لطفاً ابتدا عکس ورودی را آپلود کنید", Toast.LENGTH_SHORT).show()
                    return@Button
                }
                generationState.value = GenerationState.GENERATING
                scope.launch {
                    // GENERATING is set synchronously in the click, before this coroutine starts.
                    // The coroutine belongs to the caller's scope, not to this composable, and it
                    // receives the holders themselves rather than copies of their current values.
                    generateAngleShift(
                        repository, historyManager, context, selectedPreset, customAngle, customElevation,
                        additionalPrompt, selectedRatio, inputImageUri, generationState
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(58.dp),
            enabled = !isGenerating,
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
        ) { MultiStudioButtonContent(isGenerating, estimatedCost)(this) }
        Spacer(Modifier.height(30.dp))
    }
}
