/*
 * Builds a scrollable Compose screen for setting up a cinematic shot and starts two generation
 * jobs from it. The caller owns every MutableState passed in: child composables edit the scenario,
 * lens, motion, ratio, tab and frame-picker values, and the two buttons read those values when
 * tapped. The hero-frame job stores the first image path in heroFrameGeneratedUri, and the
 * final-render job prefers that path as its reference image before storing the video path in
 * outputVideoPath, which brings up the preview card. Both jobs move generationState to GENERATING
 * and then to SUCCESS or FAILED. isGenerating is a plain Boolean fixed at construction, so the
 * buttons' enabled flag changes only when the caller builds a new console.
 */
package com.example.vidly.ui.dashboard.video.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.PreviewCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * ─────────────────────────────────────────────────────────────────────────────
 * Cinema Studio Screen
 * Layout: TitleBar → HeroFrameCard → PreviewCard → ShotSettingsCard → TabRow → Controls → Buttons
 * ─────────────────────────────────────────────────────────────────────────────
 */
class CinemaStudioConsole(
    private val isGenerating: Boolean, private val heroFrameGeneratedUri: MutableState<String?>, private val outputVideoPath: MutableState<String?>, private val navController: NavController, private val scenarioText: MutableState<String>, private val lensFocal: MutableState<String>, private val lensAperture: MutableState<String>, private val lensStyle: MutableState<String>, private val cameraMotion: MutableState<String>, private val selectedRatio: MutableState<String>, private val currentConsoleTab: MutableState<String>, private val shotType: MutableState<String>, private val firstFrameUri: MutableState<String?>, private val activeFramePickerSlot: MutableState<Int?>, private val openFramePicker: MutableState<Boolean>, private val lastFrameUri: MutableState<String?>, private val actorEmotion: MutableState<String>, private val context: Context, private val scope: CoroutineScope, private val repository: GenerationRepository, private val historyManager: HistoryManager, private val generationState: MutableState<GenerationState>, private val heroFrameCost: Int, private val finalRenderCost: Int
) {
    /**
     * Declared as an operator so the caller can draw the screen by calling the instance like a
     * function. Reading outputVideoPath.value here ties the preview card's visibility to that
     * state, so the card appears or disappears when the state changes.
     */
    @Composable
    operator fun invoke() {
        // background comes before verticalScroll, so the colour fills the fixed viewport. padding
        // comes after it, so the 16dp inset sits inside the scrolling content and moves with it.
        Column(
            modifier = Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ── Title ────────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text("سینما استودیو (Director's Console)", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text("کنسول کارگردانی ویدیوهای سینمایی و دکوپاژ فیلم", color = Color.LightGray, fontSize = 11.sp)
                }
                // The badge sits on the accent colour at 20% alpha, which gives it a tinted chip
                // behind it.
                Surface(color = ConsoleAccent.copy(alpha = 0.2f), shape = RoundedCornerShape(10.dp)) {
                    ConsoleBadge()
                }
            }
            Spacer(Modifier.height(16.dp))

            // ── Hero Frame Card ──────────────────────────────────────────
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
                // The hero-frame card gets the same state holders the buttons write to, so it
                // reflects a new hero frame or output path as soon as a job sets one.
                CinemaStudioStepsContent(isGenerating, heroFrameGeneratedUri, outputVideoPath)
            }

            Spacer(Modifier.height(18.dp))

            // ── Generated Video Preview ──────────────────────────────────
            if (outputVideoPath.value != null) {
                // This card is built only inside the null check above, and the `!!` depends on
                // that check. The first callback sets the path to null, which removes the card on
                // the next composition. The second callback navigates to the "history" route.
                PreviewCard(
                    outputVideoPath.value!!,
                    "VIDEO",
                    "ویدیوی سینمایی رندر شد 🎬",
                    { outputVideoPath.value = null },
                    { navController.navigate("history") }
                )
                Spacer(Modifier.height(20.dp))
            }

            // ── Shot Settings Card ───────────────────────────────────────
            Card(
                modifier = Modifier.fillMaxWidth().height(200.dp),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF0F0821)),
                border = CardDefaults.outlinedCardBorder().copy(brush = Brush.linearGradient(listOf(ConsoleAccent, VidlyPurple)))
            ) {
                // The card has a fixed 200dp height, so its content must fit in that space. It
                // shows the hero frame and the lens, motion and ratio values that feed both
                // prompts.
                ShotSettingsCardContent(heroFrameGeneratedUri, scenarioText, lensFocal, lensAperture, lensStyle, cameraMotion, selectedRatio)
            }

            Spacer(Modifier.height(18.dp))

            // ── Tab Row ──────────────────────────────────────────────────
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // There are five tab labels, and each item gets its index into this list.
                val tabs = listOf("داستان", "نگاه", "دوربین", "حرکت", "خروجی")
                // A ConsoleTabItem is created for each item and invoked with the LazyItemScope
                // receiver and the index. It is handed the shared currentConsoleTab state, which
                // the settings panel below also reads.
                items(tabs.size) { idx -> ConsoleTabItem(tabs, currentConsoleTab).invoke(this, idx) }
            }
            Spacer(Modifier.height(14.dp))

            // ── Shot Controls Panel ──────────────────────────────────────
            Card(
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = CardBg)
            ) {
                // The settings column is invoked with the Card's ColumnScope as its receiver. It
                // shares currentConsoleTab with the tab row, so picking a tab changes which
                // controls it shows.
                CinemaStudioSettingsColumn(
                    isGenerating,
                    currentConsoleTab,
                    scenarioText,
                    shotType,
                    firstFrameUri,
                    activeFramePickerSlot,
                    openFramePicker,
                    lastFrameUri,
                    actorEmotion,
                    lensFocal,
                    lensStyle,
                    cameraMotion,
                    selectedRatio
                ).invoke(this)
            }

            Spacer(Modifier.height(22.dp))

            // ── Action Buttons ───────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight 1f, so they split the row width equally. Both are
                // disabled by the same construction-time isGenerating flag.
                Button(
                    onClick = {
                        startHeroFrameGeneration(
                            context, scope, scenarioText, generationState, repository, lensFocal, lensAperture, lensStyle, selectedRatio, firstFrameUri, heroFrameGeneratedUri
                        )
                    }, modifier = Modifier.weight(1f).height(54.dp), enabled = !isGenerating, shape = RoundedCornerShape(18.dp), colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
                ) {
                    // The label shows the credit cost passed in for a hero frame.
                    HeroFrameLabel(heroFrameCost)
                }

                // The final render does not check whether a hero frame exists. It falls back to
                // the first frame, or to no reference at all.
                Button(
                    onClick = {
                        startFinalRender(
                            context, scope, scenarioText, generationState, repository, historyManager, cameraMotion, lensFocal, lensStyle, selectedRatio, heroFrameGeneratedUri, firstFrameUri, outputVideoPath
                        )
                    }, modifier = Modifier.weight(1f).height(54.dp), enabled = !isGenerating, shape = RoundedCornerShape(18.dp), colors = ButtonDefaults.buttonColors(containerColor = ConsoleAccent)
                ) {
                    // The label shows the credit cost passed in for the final render.
                    FinalRenderLabel(finalRenderCost)
                }
            }
            Spacer(Modifier.height(30.dp))
        } // end Column
    }

    /**
     * The parameters have the same names as the class properties and take their place inside this
     * method. The button passes those same properties, so they refer to the same state objects.
     */
    private fun startHeroFrameGeneration(
        context: Context, scope: CoroutineScope, scenario: MutableState<String>, generationState: MutableState<GenerationState>, repository: GenerationRepository, lensFocal: MutableState<String>, lensAperture: MutableState<String>, lensStyle: MutableState<String>, selectedRatio: MutableState<String>, firstFrameUri: MutableState<String?>, heroFrameGeneratedUri: MutableState<String?>
    ) {
        // A scenario made only of whitespace also counts as blank. In that case the method returns
        // before generationState changes and before any coroutine starts.
        if (scenario.value.isBlank()) {
            Toast.makeText(context, "لطفاً سناریوی صحنه را در تب داستان بنویسید", Toast.LENGTH_SHORT).show(); return
        }
        // The state is set on the calling thread before launch, so observers see GENERATING as
        // soon as the tap is handled, not when the coroutine first runs.
        generationState.value = GenerationState.GENERATING
        scope.launch {
            try {
                // Only whether a first frame is set goes into the prompt, as "true" or "false".
                // The URI itself is not sent. Each value is read once, when the string is built.
                val result = repository.generateImage(
                    prompt = "Cinematic hero frame. Shot composition: ${lensFocal.value}, lens ${lensAperture.value}, lighting: ${lensStyle.value}. Scenario: ${scenario.value}. Ratio ${selectedRatio.value}. Reference hold: ${firstFrameUri.value != null}.", testMode = true
                )
                heroFrameGeneratedUri.value = result.getOrNull(0)?.path
                generationState.value = GenerationState.SUCCESS(heroFrameGeneratedUri.value.orEmpty())
                Toast.makeText(context, "فریم قهرمان تولید شد", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // Any Exception thrown by the repository call ends up here. A null message is
                // replaced by "ERROR", and heroFrameGeneratedUri keeps its previous value.
                generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
                Toast.makeText(context, "خطای فریم: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * This mirrors startHeroFrameGeneration: it checks the scenario, sets GENERATING and launches
     * the job. It calls generateVideo and writes to outputVideoPath.
     */
    private fun startFinalRender(
        context: Context, scope: CoroutineScope, scenario: MutableState<String>, generationState: MutableState<GenerationState>, repository: GenerationRepository, historyManager: HistoryManager, cameraMotion: MutableState<String>, lensFocal: MutableState<String>, lensStyle: MutableState<String>, selectedRatio: MutableState<String>, heroFrameGeneratedUri: MutableState<String?>, firstFrameUri: MutableState<String?>, outputVideoPath: MutableState<String?>
    ) {
        // With a blank scenario the method shows a short toast and returns. No state changes.
        if (scenario.value.isBlank()) {
            Toast.makeText(context, "لطفاً سناریوی صحنه را بنویسید", Toast.LENGTH_SHORT).show(); return
        }
        generationState.value = GenerationState.GENERATING
        scope.launch {
            try {
                // The reference is the hero frame if one exists, otherwise the first frame. If
                // both are null, it is null. Progress callbacks are received and ignored.
                val result = repository.generateVideo(
                    prompt = "${scenario.value}. Camera: ${cameraMotion.value}. Lens: ${lensFocal.value}. Lighting: ${lensStyle.value}. Ratio: ${selectedRatio.value}", referenceImagePath = heroFrameGeneratedUri.value ?: firstFrameUri.value, testMode = true, onProgress = { }
                )
                outputVideoPath.value = result.getOrNull(0)?.path
                generationState.value = GenerationState.SUCCESS(outputVideoPath.value.orEmpty())
                Toast.makeText(context, "رندر نهایی با موفقیت انجام شد", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // As in the hero-frame job, a failure leaves outputVideoPath at its previous
                // value, so an earlier preview stays on screen.
                generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
                Toast.makeText(context, "خطای رندر: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
