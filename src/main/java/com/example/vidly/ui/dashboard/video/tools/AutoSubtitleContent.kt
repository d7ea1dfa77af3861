package com.example.vidly.ui.dashboard.video.tools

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.GenerateButton
import com.example.vidly.ui.components.PreviewCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The steps, the picked video, the subtitle settings the screen holds, and the generate button,
 * which sends the video (as the reference) and the settings on the shared video chain.
 */
@Composable
internal fun AutoSubtitleContent(
    isGenerating: Boolean,
    context: Context,
    coroutineScope: CoroutineScope,
    repository: GenerationRepository,
    historyManager: HistoryManager,
    inputVideoUri: String?,
    outputVideoPath: MutableState<String?>,
    navController: NavController,
    openVideoPicker: (Boolean) -> Unit,
    selectedStyle: String,
    selectedPosition: String,
    fontSizePercentage: Float,
    wordsPerLine: Float,
    removeFillers: Boolean,
    selectedLanguage: String,
    generationState: MutableState<GenerationState>,
    transcribeCost: Int
) {
    Column(Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("زیرنویس خودکار کارائوکه", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("گفتار ویدیو را به زیرنویس متحرک تبدیل کنید", color = Color.LightGray, fontSize = 12.sp)
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            StepIndicatorItem("۱", "ویدیو", "انتخاب کنید", inputVideoUri != null)
            StepIndicatorItem("۲", "سبک", selectedStyle, true)
            StepIndicatorItem("۳", "تولید", "بسازید", isGenerating)
        }
        Spacer(Modifier.height(14.dp))
        outputVideoPath.value?.let { path ->
            PreviewCard(path, "VIDEO", "ویدیوی زیرنویس‌دار آماده شد 🎬", { outputVideoPath.value = null }, { navController.navigate("history") })
            Spacer(Modifier.height(14.dp))
        }
        val cardColors = CardDefaults.cardColors(containerColor = CardBg)
        Card(Modifier.fillMaxWidth().clickable { openVideoPicker(true) }, shape = RoundedCornerShape(20.dp), colors = cardColors) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.VideoLibrary, contentDescription = null, tint = PrimaryOrange)
                Spacer(Modifier.width(8.dp))
                Text(if (inputVideoUri == null) "ویدیوی خود را انتخاب کنید" else "ویدیو انتخاب شد", color = Color.White, fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(12.dp))
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), colors = cardColors) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                for (line in listOf(
                    "سبک: $selectedStyle",
                    "جایگاه: $selectedPosition",
                    "اندازه فونت: ${fontSizePercentage.toInt()}٪",
                    "کلمه در هر خط: ${wordsPerLine.toInt()}",
                    "حذف کلمات اضافه: ${if (removeFillers) "بله" else "خیر"}",
                    "زبان: $selectedLanguage"
                )) Text(line, color = Color.LightGray, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(16.dp))
        GenerateButton("ساخت زیرنویس", transcribeCost, isGenerating) {
            if (inputVideoUri == null) {
                Toast.makeText(context, "لطفاً ابتدا ویدیو را انتخاب کنید", Toast.LENGTH_SHORT).show()
                return@GenerateButton
            }
            generationState.value = GenerationState.GENERATING
            coroutineScope.launch {
                val request = GenerationRequest(
                    type = GenerationType.VIDEO,
                    prompt = "Auto subtitles ($selectedLanguage): $selectedStyle style at $selectedPosition position, " +
                        "font ${fontSizePercentage.toInt()}%, ${wordsPerLine.toInt()} words per line" +
                        if (removeFillers) ", filler words removed" else "",
                    quality = GenerationQuality.PRO,
                    videoType = "auto_subtitle",
                    duration = "8",
                    aspectRatio = "9:16",
                    resolution = "720p",
                    model = "vidly-video-1",
                    referenceImage = inputVideoUri
                )
                generateToolVideo(context, repository, historyManager, request, "زیرنویس خودکار - $selectedStyle", outputVideoPath, generationState)
            }
        }
        Spacer(Modifier.height(30.dp))
    }
}
