/*
 * Builds the image creation screen in Compose: the user writes or dictates a prompt, picks type,
 * style, quality and ratio, can attach a picture or a voice recording, and starts generation. All
 * state lives in remembered MutableState holders, and generationState decides what is shown: the
 * form is always there, a result card appears above it on SUCCESS and an error card on FAILED,
 * while GENERATING locks every input. Speech, recording and the media picker are composables
 * driven by boolean flags; their callbacks write back into the prompt or path holders. The
 * generate button checks the prompt, sets GENERATING, then hands the holders themselves to
 * generateImage inside a coroutine.
 */
package com.example.vidly.ui.dashboard.image

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.AudioPlayer
import com.example.vidly.ui.components.MediaInputBar
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.components.SpeechRecognizer
import com.example.vidly.ui.components.VoiceRecorder
import com.example.vidly.ui.dashboard.core.MainLayout
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Colours shared by the form, the cards and the buttons below.
 */
private val ImageBackground = Color(0xFF07000F)
/**
 * Toast text shown when the generate button is pressed with a blank prompt.
 */
private const val ERROR_PROMPT_EMPTY = "لطفاً ایده تصویر را وارد کنید"
private val ImagePurple = Color(0xFF7038FF)
private val ImageCard = Color(0xFF1A1028)
/**
 * Delay for one tick of the recording timer, so each loop pass of the LaunchedEffect below adds
 * exactly one second.
 */
private const val RECORDING_STEP_MS = 1000L
@Composable
fun CreateImageScreen(
    navController: NavController
) {
    // Used for the repository, history and media managers and for the empty prompt toast.
    val context = LocalContext.current

    // Tied to this composable, so a generation coroutine launched from it is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // Built once per composition entry by remember, so recompositions reuse the same repository
    // and provider instead of creating new ones. Plain remember does not survive a configuration
    // change.
    val repository = remember {
        GenerationRepository(
            context = context,
            aiProvider = VidlyAiProvider()
        )
    }

    // Not used by the UI here; it is only forwarded to generateImage.
    val historyManager = remember {
        HistoryManager(context)
    }

    // Only used to open the generated file from the result card.
    val mediaManager = remember {
        VidlyMediaManager(context)
    }
    // Starts as IDLE. Every read of its value below subscribes this composable, so any state
    // change made by generateImage recomposes the screen and swaps the cards and enabled flags.
    val generationState = remember {
        mutableStateOf<GenerationState>(GenerationState.IDLE)
    }

    val prompt = remember { mutableStateOf("") }
    // Initial option values; the selector composables receive these strings as the current choice.
    val selectedQuality = remember { mutableStateOf("4K") }
    val selectedRatio = remember { mutableStateOf("16:9") }
    val selectedStyle = remember { mutableStateOf("Realistic") }
    val selectedImageType = remember { mutableStateOf("واقعی") }

    // True while the picker should be shown; it is set by the image action in MediaInputBar and
    // cleared in the picker callback.
    val openMediaPicker = remember { mutableStateOf(false) }
    val selectedImagePath = remember { mutableStateOf<String?>(null) }
    val isRecording = remember { mutableStateOf(false) }
    val recordedAudioPath = remember { mutableStateOf<String?>(null) }
    val recordingSeconds = remember { mutableStateOf(0) }
    val isListening = remember { mutableStateOf(false) }
    // Recomputed on every recomposition from generationState and used as the single lock for
    // inputs, toggles and the generate button.
    val isGenerating =
        generationState.value is GenerationState.GENERATING
    // Records while isRecording is true. The finished file path goes to recordedAudioPath, which
    // feeds the AudioPlayer further down.
    VoiceRecorder(
        isRecording = isRecording.value,
        onRecordingFinished = { path ->
            recordedAudioPath.value = path
        }
    )
    // Replaces the whole prompt with the recognized text rather than appending to it. Blank
    // results are dropped, and so are results that arrive during generation, so the prompt sent to
    // the repository cannot change under it.
    SpeechRecognizer(
        isListening = isListening.value,
        onResult = { speechText ->
            if (!speechText.isNullOrBlank() &&
                generationState.value !is GenerationState.GENERATING
            ) {
                prompt.value = speechText
            }
        }
    )
    // Counts recording time in seconds while recording is active
    LaunchedEffect(isRecording.value) {
        // The effect restarts whenever isRecording changes. On false the old loop is cancelled,
        // and a restarted loop exits at once because the condition fails. Example: three seconds
        // of recording run three delays and add 3 to recordingSeconds.
        while (isRecording.value) {
            delay(RECORDING_STEP_MS)
            recordingSeconds.value += 1
        }
    }
    // Wraps the screen in the shared layout. Back pops the stack, and onNavigate passes the chosen
    // route string straight to the NavController.
    MainLayout(
        title = "ساخت تصویر",
        showBack = true,
        currentRoute = "create_image",
        onBack = { navController.popBackStack() },
        onNavigate = { navController.navigate(it) }
    ) {
        // Padding is applied after verticalScroll, so the 16dp inset belongs to the scrolling
        // content rather than to the viewport.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ImageBackground)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Decorative gradient banner with a fixed 180dp height; it holds no state.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .background(
                        brush = Brush.linearGradient(
                            listOf(
                                Color(0xFF5B1FFF),
                                Color(0xFF160021)
                            )
                        ),
                        shape = RoundedCornerShape(28.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {

                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Text(
                        "🖼️",
                        fontSize = 42.sp
                    )

                    Spacer(Modifier.height(6.dp))

                    Text(
                        "Vidly AI Photo Studio",
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(Modifier.height(4.dp))

                    Text(
                        "تبدیل ایده‌ها به تصاویر حرفه‌ای و واقع‌گرایانه",
                        color = Color.LightGray,
                        fontSize = 13.sp
                    )
                }
            }
            // The cast on the next line yields null for any state other than SUCCESS, so the
            // result card exists only in that state; its fileUrl is wrapped as a local File.
            Spacer(Modifier.height(20.dp))
            (generationState.value as? GenerationState.SUCCESS)?.let { resultState ->

                val generatedImageFile = File(resultState.fileUrl)

                // The result card sits above the form, which stays visible and editable because
                // SUCCESS does not count as generating.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = ImageCard
                    )
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.padding(20.dp)
                    ) {

                        Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = null,
                            tint = Color(0xFF00E676),
                            modifier = Modifier.size(80.dp)
                        )

                        Spacer(Modifier.height(16.dp))

                        Text(
                            text = "تصویر با موفقیت ساخته شد 🎉",
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(20.dp))
                        // Hands the generated file to the media manager for opening.
                        Button(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                mediaManager.openFile(
                                    generatedImageFile
                                )
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF1976D2)
                            )
                        ) {
                            Text("مشاهده تصویر")
                        }
                        Spacer(Modifier.height(10.dp))
                        // Makes the same openFile call on the same file as the view button above.
                        Button(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                mediaManager.openFile(
                                    generatedImageFile
                                )
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF2E7D32)
                            )
                        ) {
                            Text("دانلود تصویر")
                        }

                        Spacer(Modifier.height(10.dp))
                        // Resets to IDLE before navigating, so the result card is gone if the user
                        // comes back to this screen.
                        Button(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                generationState.value = GenerationState.IDLE
                                navController.navigate("image_projects") {
                                    // This keeps navigation from stacking a second copy of
                                    // the image list when it is already on top.
                                    launchSingleTop = true
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF6A1B9A)
                            )
                        ) {
                            Text("مشاهده گالری تصاویر")
                        }
                        Spacer(Modifier.height(10.dp))
                        // Only clears the result. The prompt, the options and any attached image
                        // or audio are kept for the next run.
                        Button(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                generationState.value = GenerationState.IDLE
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF37474F)
                            )
                        ) {
                            Text("ساخت تصویر جدید")
                        }
                        Spacer(Modifier.height(16.dp))
                    }
                }
                Spacer(Modifier.height(20.dp))
            }

            (generationState.value as? GenerationState.FAILED)?.let { failedState ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF3F1020)
                    )
                ) {
                    // Shown only in FAILED state, and displays the message that state carries.
                    Column(
                        modifier = Modifier.padding(16.dp)
                    ) {
                        Text(
                            "خطا در ساخت تصویر",
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(6.dp))

                        Text(
                            failedState.message,
                            color = Color.LightGray,
                            fontSize = 13.sp
                        )
                        Spacer(Modifier.height(10.dp))

                        // Goes back to IDLE without starting a new run; the user has to press
                        // generate again, and the prompt is still in place.
                        Button(
                            onClick = {
                                generationState.value = GenerationState.IDLE
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = ImagePurple
                            )
                        ) {
                            Text("تلاش دوباره")
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
            }
            // Preview of the attached picture. Coil loads it asynchronously from the stored path,
            // and Crop fills the fixed 180dp card.
            if (selectedImagePath.value != null) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp),
                    shape = RoundedCornerShape(20.dp)
                ) {
                    Image(
                        painter = rememberAsyncImagePainter(
                            model = selectedImagePath.value
                        ),
                        contentDescription = "Selected Image",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                Spacer(Modifier.height(16.dp))
            }
            // Always composed and given the latest recorded path, which stays null until a
            // recording finishes.
            AudioPlayer(
                url = recordedAudioPath.value
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "ایده تصویر",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(8.dp))

            // Disabled while generating, so typing cannot change the prompt mid-run.
            OutlinedTextField(
                value = prompt.value,
                onValueChange = { prompt.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(130.dp),
                enabled = !isGenerating,
                placeholder = {
                    Text(
                        "مثلاً: تصویر یک کودک نارنجی در جنگل جادویی …",
                        color = Color.Gray
                    )
                },
                shape = RoundedCornerShape(18.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    disabledTextColor = Color.Gray,
                    focusedContainerColor = ImageCard,
                    unfocusedContainerColor = ImageCard,
                    disabledContainerColor = ImageCard.copy(alpha = 0.5f),
                    focusedBorderColor = ImagePurple
                )
            )

            Spacer(Modifier.height(10.dp))
            // The indicators are masked with the generating flag, so they appear off during a run
            // even if the underlying flag is still true. Each callback is a toggle that does
            // nothing while generating.
            MediaInputBar(
                listening = isListening.value && !isGenerating,
                recording = isRecording.value && !isGenerating,
                onVoiceText = {
                    if (!isGenerating) {
                        // Flipping this flag starts or stops the SpeechRecognizer composed above.
                        isListening.value = !isListening.value
                    }
                },
                onRecord = {
                    if (!isGenerating) {
                        // Flipping this flag drives both VoiceRecorder and the seconds counter.
                        isRecording.value = !isRecording.value
                    }
                },
                onImage = {
                    if (!isGenerating) {
                        // This only opens the picker. The path is stored later in its result.
                        openMediaPicker.value = true
                    }
                }
            )
            Spacer(Modifier.height(25.dp))
            Text(
                text = "نوع تصویر",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(10.dp))
            // Selection changes are ignored during generation, so the options read by
            // generateImage stay fixed.
            ImageTypeSelector(
                selectedType = selectedImageType.value,
                onTypeSelected = {
                    if (!isGenerating) {
                        selectedImageType.value = it
                    }
                }
            )
            Spacer(Modifier.height(25.dp))
            Text(
                text = "سبک تصویر",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(10.dp))
            ImageStyleSelector(
                selectedStyle = selectedStyle.value,
                onStyleSelected = {
                    if (!isGenerating) {
                        selectedStyle.value = it
                    }
                }
            )
            Spacer(Modifier.height(25.dp))
            // The quality and ratio callbacks follow the same lock as the other selectors.
            ImageSettingsPanel(
                selectedQuality = selectedQuality.value,
                selectedRatio = selectedRatio.value,
                onQualitySelected = {
                    if (!isGenerating) {
                        selectedQuality.value = it
                    }
                },
                onRatioSelected = {
                    if (!isGenerating) {
                        selectedRatio.value = it
                    }
                }
            )
            Spacer(Modifier.height(30.dp))
            // Validates the prompt, then switches to GENERATING before launching, so the button
            // disables on the next recomposition and a second tap cannot start a parallel run.
            // Example: a prompt of only spaces is blank, so the toast shows and the state stays
            // IDLE.
            Button(
                onClick = {
                    if (prompt.value.isBlank()) {
                        Toast.makeText(
                            context,
                            ERROR_PROMPT_EMPTY,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Leaves only the onClick lambda, skipping the state change and the
                        // launch.
                        return@Button
                    }
                    generationState.value = GenerationState.GENERATING
                    scope.launch {
                        // Receives the MutableState holders, not their values, so it can read the
                        // current selections and write the final state into generationState.
                        generateImage(
                            repository,
                            historyManager,
                            context,
                            prompt,
                            selectedQuality,
                            selectedRatio,
                            selectedStyle,
                            selectedImageType,
                            selectedImagePath,
                            generationState
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth().height(58.dp),
                enabled = !isGenerating,
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ImagePurple,
                    disabledContainerColor = ImagePurple.copy(alpha = 0.5f)
                )
            ) {
                // Button content swaps to a spinner and progress text for as long as the state is
                // GENERATING.
                if (isGenerating) {
                    CircularProgressIndicator(
                        color = Color.White,
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(24.dp)
                    )
                    Spacer(Modifier.width(10.dp))
                    Text("در حال ساخت تصویر...", color = Color.White)
                } else {
                    Text(
                        text = "✨ ساخت تصویر VIDLY",
                        color = Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.height(40.dp))
        }
        // Opens the picker for images while the flag is true. The returned path is stored and the
        // flag cleared only when no generation is running.
        MediaPicker("image", openMediaPicker.value) { path ->
            if (!isGenerating) {
                selectedImagePath.value = path
                openMediaPicker.value = false
            }
        }
    }
}
