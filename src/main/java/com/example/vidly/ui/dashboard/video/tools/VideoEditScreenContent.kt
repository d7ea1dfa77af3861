/*
 * Renders a scrollable screen for building a video-generation request and runs that request when
 * Generate is pressed. The layout reads the MutableState holders passed in and writes back into
 * them: the prompt, three reference-image URIs, a reference-video URI, and the duration,
 * resolution and ratio strings. Image and video choices happen by setting activePickerSlot,
 * openImagePicker and openVideoPicker, which this class only writes and never reads back. The
 * Generate click checks the inputs and sets GENERATING. It then starts a coroutine that encodes
 * the images, creates a task, polls it until it ends, downloads the result, records history and
 * writes outputVideoPath and generationState.
 */
package com.example.vidly.ui.dashboard.video.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.OutlinedButton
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
 * isGenerating, activeImagesCount and estimatedCost are plain values fixed at construction, so
 * they change only when a new instance is built. Every other input is a MutableState shared with
 * the caller, so writes made here (picker slot and flags, output path, generation state) are seen
 * by whoever created those holders.
 */
internal class VideoEditScreenContent(
    private val isGenerating: Boolean,
    private val activeImagesCount: Int,
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: GenerationRepository,
    private val historyManager: HistoryManager,
    private val prompt: MutableState<String>,
    private val referenceVideoUri: MutableState<String?>,
    private val outputVideoPath: MutableState<String?>,
    private val navController: NavController,
    private val omniModels: List<VidlyOmniModelOption>,
    private val selectedModel: MutableState<VidlyOmniModelOption>,
    private val image1Uri: MutableState<String?>,
    private val activePickerSlot: MutableState<Int?>,
    private val openImagePicker: MutableState<Boolean>,
    private val image2Uri: MutableState<String?>,
    private val image3Uri: MutableState<String?>,
    private val openVideoPicker: MutableState<Boolean>,
    private val selectedDuration: MutableState<String>,
    private val selectedResolution: MutableState<String>,
    private val selectedRatio: MutableState<String>,
    private val generationState: MutableState<GenerationState>,
    private val estimatedCost: Int
) {
    /**
     * invoke lets an instance be called like a composable function. Composition only reads state
     * and wires callbacks; every write happens inside the click, dismiss and clear lambdas.
     */
    @Composable
    operator fun invoke() {
        // ── Main content ────────────────────────────────────────────
        Column(
                modifier = Modifier
                        .fillMaxSize()
                        .background(Background)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
                // ── Header ──────────────────────────────────────────────
                Text(
                        "تغییر ویدیو (Video Edit & Omni AI)",
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.Start)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                        "از متن ویدیو بسازید؛ عکس، ویدیو و صدای مرجع اختیاری است",
                        color = Color.LightGray,
                        fontSize = 12.sp,
                        modifier = Modifier.align(Alignment.Start)
                )

                Spacer(modifier = Modifier.height(16.dp))

                // ── Prompt input ────────────────────────────────────────
                Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(containerColor = CardBg)
                ) { VideoEditStepsContent(activeImagesCount, isGenerating, prompt, referenceVideoUri) }

                Spacer(modifier = Modifier.height(20.dp))

                // ── Generated video ────────────────────────────────────
                outputVideoPath.value?.let { path ->
                        PreviewCard(
                                path = path,
                                badgeText = "VIDEO",
                                title = "ویدیوی جدید تغییر یافته 🎬",
                                onDismiss = { outputVideoPath.value = null },
                                onViewHistory = { navController.navigate("history") }
                        )
                        Spacer(modifier = Modifier.height(20.dp))
                }

                // ── Model picker ────────────────────────────────────────
                Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = CardBg)
                ) { ModelPickerContent(omniModels, selectedModel) }

                Spacer(modifier = Modifier.height(18.dp))

                // ── Description (توضیح ویدیو) ────────────────────────────
                Text(
                        "۱. توضیح ویدیو",
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.Start)
                )
                Text(
                        "صحنه، حرکت دوربین، سبک و جزئیات را توضیح دهید. مرجع تصویری اختیاری است.",
                        color = Color.Gray,
                        fontSize = 11.sp,
                        modifier = Modifier.align(Alignment.Start)
                )
                Spacer(modifier = Modifier.height(8.dp))

                // The default outlined border is copied with only its brush replaced by a
                // purple-to-orange linear gradient, so the stroke width stays the default.
                Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = CardBg),
                        border = CardDefaults.outlinedCardBorder(enabled = false).copy(
                                brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange))
                        )
                ) {
                        // The prompt typed here is what the Generate job sends, after a blank
                        // value is replaced by a default sentence.
                        DescriptionInputContent(isGenerating, prompt)
                }

                Spacer(modifier = Modifier.height(20.dp))

                // ── Reference assets (مرجع) ──────────────────────────────
                Text(
                        "۲. مراجع اختیاری",
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.align(Alignment.Start)
                )
                Text(
                        "تا ۳ عکس و یک کلیپ ویدیو برای راهنمایی مدل. بدون مرجع هم می‌توانید تولید کنید.",
                        color = Color.Gray,
                        fontSize = 11.sp,
                        modifier = Modifier.align(Alignment.Start)
                )

                Spacer(modifier = Modifier.height(10.dp))

                Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                ) {
                        // The count shown is the activeImagesCount passed in at construction; it
                        // is not recomputed from the three URIs here.
                        Text(
                                "عکس‌های مرجع ($activeImagesCount/3)",
                                color = Color.LightGray,
                                fontSize = 12.sp
                        )
                }

                Spacer(modifier = Modifier.height(6.dp))

                Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                ) {
                        // Each slot writes its own number, 1 to 3, into activePickerSlot before
                        // raising openImagePicker, so the slot is already recorded once the flag
                        // becomes true. Clearing a slot nulls only that slot's URI.
                        ReferenceImageSlot(
                                title = "عکس ۱",
                                uri = image1Uri.value,
                                modifier = Modifier.weight(1f),
                                onClick = { activePickerSlot.value = 1; openImagePicker.value = true },
                                onClear = { image1Uri.value = null }
                        )
                        ReferenceImageSlot(
                                title = "عکس ۲",
                                uri = image2Uri.value,
                                modifier = Modifier.weight(1f),
                                onClick = { activePickerSlot.value = 2; openImagePicker.value = true },
                                onClear = { image2Uri.value = null }
                        )
                        ReferenceImageSlot(
                                title = "عکس ۳",
                                uri = image3Uri.value,
                                modifier = Modifier.weight(1f),
                                onClick = { activePickerSlot.value = 3; openImagePicker.value = true },
                                onClear = { image3Uri.value = null }
                        )
                }

                Spacer(modifier = Modifier.height(10.dp))

                // This button only raises openVideoPicker. Its content turns green once
                // referenceVideoUri is non-null.
                OutlinedButton(
                        onClick = { openVideoPicker.value = true },
                        modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = if (referenceVideoUri.value != null) Color.Green else Color.White
                        )
                ) { ReferenceVideoButtonContent(referenceVideoUri) }

                Spacer(modifier = Modifier.height(20.dp))

                // ── Duration / Resolution / Ratio ────────────────────────
                Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = CardBg)
                ) { GenerationOptionsContent(selectedDuration, selectedResolution, selectedRatio) }

                Spacer(modifier = Modifier.height(24.dp))

                // ── Generate button ──────────────────────────────────────
                Button(
                    onClick = {
                        if (prompt.value.isBlank() && activeImagesCount == 0 && referenceVideoUri.value == null) {
                            // A toast is shown and nothing starts only when all three are missing:
                            // the prompt is blank, the image count is zero and no reference video
                            // is set. Any one of them is enough to proceed.
                            Toast.makeText(
                                        context,
                                        "لطفاً ابتدا توضیح یا حداقل یک مرجع اضافه کنید",
                                        Toast.LENGTH_SHORT
                                )
                                        .show()
                            // The labelled return leaves only the click lambda, so generationState
                            // stays untouched and no coroutine is launched.
                            return@Button
                        }
                        generationState.value = GenerationState.GENERATING
                        scope.launch {
                            // The state is already GENERATING before this launch. All later work
                            // runs inside this try, so it ends in SUCCESS or FAILED from the
                            // branches below or from the catch.
                            try {
                                // Slot order is kept and empty slots are dropped. For example,
                                // filling slots 1 and 3 gives the two-element list [image1,
                                // image3].
                                val referenceImages =
                                        listOfNotNull(image1Uri.value, image2Uri.value, image3Uri.value)

                                // One or more images selects OMNI_V2V, and none selects OMNI_T2V.
                                // referenceVideoUri plays no part in this choice or in the request
                                // built below.
                                val modelId = if (referenceImages.isNotEmpty()) {
                                    com.example.vidly.core.generation.KieApiConfig.OMNI_V2V
                                } else {
                                    com.example.vidly.core.generation.KieApiConfig.OMNI_T2V
                                }

                                // Each image is turned into a data URL here, inside the try. A
                                // failing read therefore lands in the catch below and ends in
                                // FAILED rather than escaping the coroutine.
                                val assetUrls =
                                        referenceImages
                                                .map {
                                                    // A new MediaUploader is created for each image, and
                                                    // the images are handled one after another in list
                                                    // order. A null data URL throws with the uploader's
                                                    // errorMessage, which skips any remaining images.
                                                    val upload = com.example.vidly.core.media.MediaUploader(context).uploadAndCompressMedia(it)
                                                    upload.base64DataUrl ?: throw Exception(upload.errorMessage)
                                                }

                                // The map is mutable so image_urls can be added only when there
                                // are images. length strips every "s" before parsing: "10s"
                                // becomes 10, while a value that still fails to parse, such as
                                // "long", falls back to 5.
                                val inputMap = mutableMapOf<String, Any>(
                                        "prompt" to prompt.value.ifBlank { "A beautiful cinematic video" },
                                        "resolution" to selectedResolution.value,
                                        "aspect_ratio" to selectedRatio.value,
                                        "length" to (selectedDuration.value.replace("s", "").toIntOrNull()
                                                ?: 5)
                                )
                                if (assetUrls.isNotEmpty()) {
                                    inputMap["image_urls"] = assetUrls
                                }

                                // The task is created from the chosen model id and the input map.
                                // The reply's data.taskId decides whether polling happens at all.
                                val response = repository.createTask(
                                        model = modelId,
                                        callbackUrl = "https://example.com/callback",
                                        input = inputMap
                                )
                                // With no task id there is nothing to poll, so the state goes
                                // straight to FAILED.
                                val taskId = response.data?.taskId

                                if (taskId != null) {
                                    // The delay comes before each status request, so the first
                                    // check happens one POLL_INTERVAL_MS after the task is
                                    // created. The loop ends only on state "success", state "fail"
                                    // or a thrown exception. Any other state, including missing
                                    // data, writes PROCESSING and polls again.
                                    var isDone = false
                                    while (!isDone) {
                                        kotlinx.coroutines.delay(
                                                com.example.vidly.core.generation.GenerationConfig.POLL_INTERVAL_MS
                                        )
                                        val poll = repository.getTaskStatus(taskId)
                                        if (poll.data?.state == "success") {
                                            // If no video URL can be extracted, the download and
                                            // the history entry are skipped. outputVideoPath then
                                            // becomes null while the state is still SUCCESS.
                                            var finalVideoUrl = poll.data.getExtractedVideoUrl()
                                            if (finalVideoUrl != null) {
                                                // orEmpty turns a null download result into an empty
                                                // string, and ifEmpty then keeps the remote URL. The
                                                // local path is used whenever the download returns
                                                // one.
                                                val localVideo = com.example.vidly.core.media.VideoDownloader
                                                        .download(context, finalVideoUrl).orEmpty()
                                                finalVideoUrl = localVideo.ifEmpty { finalVideoUrl }

                                                // The label matches the model choice above, for
                                                // example "Omni T2V: " followed by the raw prompt.
                                                // If the prompt was blank, the label holds that
                                                // blank prompt, not the default text that was sent.
                                                val modeName = if (referenceImages.isNotEmpty()) "Omni V2V" else "Omni T2V"
                                                historyManager.addToHistory(
                                                        "VIDEO",
                                                        "$modeName: ${prompt.value}",
                                                        finalVideoUrl
                                                )
                                            }
                                            // Setting this path makes the PreviewCard appear on
                                            // the next recomposition.
                                            outputVideoPath.value = finalVideoUrl
                                            generationState.value = GenerationState.SUCCESS(finalVideoUrl.orEmpty())
                                            isDone = true
                                        } else if (poll.data?.state == "fail") {
                                            // The server's failMsg is used when present; otherwise
                                            // the state carries "fail".
                                            generationState.value = GenerationState.FAILED(poll.data.failMsg ?: "fail")
                                            isDone = true
                                        } else {
                                            // PROCESSING is written again on every poll that is
                                            // not in a final state.
                                            generationState.value = GenerationState.PROCESSING
                                        }
                                    }
                                } else {
                                    // Without a task id the reply's msg is reported, or
                                    // "NO_TASK_ID" when msg is null.
                                    generationState.value = GenerationState.FAILED(response.msg ?: "NO_TASK_ID")
                                }
                            } catch (e: Exception) {
                                // Every failure inside the job is logged under this tag and
                                // reported only as FAILED. The exception details never reach the
                                // UI.
                                android.util.Log.e("KieAI", "Video Gen Error", e)
                                // The FAILED state carries the exception's message, or "ERROR"
                                // when the message is null.
                                generationState.value = GenerationState.FAILED(e.message ?: "ERROR")
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp),
                    enabled = !isGenerating,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
                ) { VideoEditButtonContent(isGenerating, estimatedCost) }

                // This spacer leaves bottom room so the Generate button can scroll clear of the
                // screen edge.
                Spacer(modifier = Modifier.height(30.dp))
            }
    }
}
