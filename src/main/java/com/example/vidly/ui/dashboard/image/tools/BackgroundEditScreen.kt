/*
 * Renders an RTL screen where the user picks a still image, previews it, and sends it to the AI
 * repository as an IMAGE_EDIT request with a fixed "Remove Background" prompt. Three remembered
 * state values drive everything: inputImageUri (set by MediaPicker, cleared by the "pick another"
 * button), openImagePicker (raised by tapping the card, lowered by the picker callback) and
 * generationState (GENERATING while a request runs). The process button validates the URI, logs a
 * PROCESSING history entry under the request id, awaits repository.generateMedia, then marks that
 * same entry COMPLETED or FAILED. On success it navigates to "history".
 */
package com.example.vidly.ui.dashboard.image.tools

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryItem
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.model.GenerationRequest
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

import kotlinx.coroutines.launch

@Composable
fun BackgroundEditScreen(navController: NavController) {
    // The context is passed to the repository and managers, to Coil's ImageRequest and to every
    // Toast.
    val context = LocalContext.current
    // This scope belongs to this composition, so coroutines launched from the button are cancelled
    // if the screen leaves composition.
    val scope = rememberCoroutineScope()
    
    // Logic State
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }
    
    // Only the GENERATING case is checked below, and it switches the card and button to spinners
    // and disables the button. Every other state value leaves the UI in its normal mode.
    var generationState by remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    // Holds the raw string the picker returned. A null value shows the placeholder and disables
    // the process button. Resolution into a usable URI happens separately through
    // mediaManager.resolveUri.
    var inputImageUri by remember { mutableStateOf<String?>(null) }
    // This flag is the only link between the card's tap handler and MediaPicker, which is composed
    // further down with this value.
    var openImagePicker by remember { mutableStateOf(false) }
    
    // This value is recomputed on each recomposition, so it follows generationState with no extra
    // state.
    val isGenerating = generationState is GenerationState.GENERATING
    // The only use of this value is as the cost field of the history entry created when processing
    // starts.
    val estimatedCost = 1

    // Forcing Rtl here affects both MainLayout and MediaPicker, so start-aligned content and
    // weighted spacers are laid out from the right edge.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The fourth argument pops this screen off the back stack. The fifth navigates to whatever
        // route string MainLayout passes back.
        MainLayout(
            "حذف پس‌زمینه",
            true,
            "background_ai",
            { navController.popBackStack() },
            { route -> navController.navigate(route) },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color(0xFF12131E), Background)))
            ) {
                // Header
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(CardBg)
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    // This header row is purely visual. None of its icon, bar or chips has a click
                    // handler or reads any state.
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Default.PhotoCamera, "Camera", tint = Color.Gray)
                        Spacer(Modifier.width(8.dp))
                        Box(modifier = Modifier.size(width = 80.dp, height = 6.dp).clip(RoundedCornerShape(3.dp)).background(Color(0xFF3A3D50)))

                        // The weighted spacer takes all leftover width, pushing the three chips to
                        // the row's end. Under Rtl that end is the left side.
                        Spacer(Modifier.weight(1f))

                        Box(modifier = Modifier.clip(CircleShape).background(Color(0xFF2E3344)).padding(horizontal = 14.dp, vertical = 6.dp)) {
                            Text("مجله", color = Color.LightGray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(8.dp))
                        Box(modifier = Modifier.clip(CircleShape).background(PrimaryOrange).padding(horizontal = 14.dp, vertical = 6.dp)) {
                            Text("پاک‌کن زیرنویس", color = Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(8.dp))
                        Box(modifier = Modifier.clip(CircleShape).background(DarkChipBg).padding(horizontal = 14.dp, vertical = 6.dp)) {
                            Text("زیرنویس", color = Color.LightGray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Step Indicator
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both step items get literal arguments, so the indicator looks the same
                        // whatever the selection or generation state.
                        StepIndicatorItem("۱", "وارد کردن", "برای شروع کلیک کنید!", true)
                        Icon(Icons.Default.ArrowBack, null, tint = Color.Gray, modifier = Modifier.padding(horizontal = 12.dp))
                        StepIndicatorItem("۲", "حذف پس‌زمینه", "هوش مصنوعی", false)
                    }
                    
                    Spacer(Modifier.height(16.dp))

                    // Main Card
                    Surface(
                        modifier = Modifier.fillMaxWidth().heightIn(min = 500.dp),
                        color = CardBg,
                        shape = RoundedCornerShape(24.dp),
                        shadowElevation = 8.dp
                    ) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 24.dp, vertical = 20.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(Icons.Default.DeleteOutline, null, tint = Color.Gray)
                                Text("حذف آسان پس زمینه", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color.White)
                                Icon(Icons.Default.Diamond, null, tint = PrimaryOrange)
                            }
                            
                            Divider(color = Color(0xFF2D3140), thickness = 1.dp)

                            // Tapping the card area opens the image picker
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .weight(1f)
                                    .clickable { openImagePicker = true }
                                    .padding(24.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                // Resolve Thumbnail
                                val resolvedThumbnail = remember(inputImageUri) {
                                    mediaManager.resolveUri(inputImageUri)?.toString()
                                }

                                // The branch order gives the spinner priority, so the preview is
                                // hidden for the whole time a request is running.
                                if (isGenerating) {
                                    CircularProgressIndicator(color = PrimaryOrange)
                                } else if (resolvedThumbnail != null) {
                                    // Selected Image State
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Box(
                                            modifier = Modifier.size(220.dp).clip(RoundedCornerShape(12.dp)).background(Color.Black)
                                        ) {
                                            // Fit scaling keeps the whole image visible inside the
                                            // 220dp black box, letterboxing it instead of
                                            // cropping.
                                            AsyncImage(
                                                model = ImageRequest.Builder(context).data(resolvedThumbnail).crossfade(true).build(),
                                                contentDescription = "Selected",
                                                modifier = Modifier.fillMaxSize(),
                                                contentScale = ContentScale.Fit
                                            )
                                        }
                                        Spacer(Modifier.height(24.dp))
                                        // Clearing the URI brings back the placeholder, and
                                        // through the enabled condition it also disables the
                                        // process button. It does not open the picker itself.
                                        Button(
                                            onClick = { inputImageUri = null },
                                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3A3D50))
                                        ) {
                                            Text("انتخاب عکس دیگر", color = Color.White)
                                        }
                                    }
                                } else {
                                    // Placeholder State
                                    Icon(Icons.Default.HelpOutline, null, tint = Color(0xFF404050), modifier = Modifier.size(60.dp))
                                    Spacer(Modifier.height(16.dp))
                                    Text("آماده‌سازی...", color = Color.Gray)
                                }
                            }
                        }
                    }
                    
                    Spacer(Modifier.height(24.dp))

                    // PROCESS BUTTON
                    Button(
                        onClick = {
                            if (mediaManager.isVideo(inputImageUri ?: "")) {
                                Toast.makeText(context, "لطفاً تصویر انتخاب کنید", Toast.LENGTH_SHORT).show()
                                return@Button
                            }

                            val realAbsoluteUri = mediaManager.resolveUri(inputImageUri)?.toString()
                            if (realAbsoluteUri == null) {
                                Toast.makeText(context, "تصویر را انتخاب کنید", Toast.LENGTH_SHORT).show()
                                return@Button
                            }
                            
                            scope.launch {
                                // Setting GENERATING before any other work disables the button at
                                // once, so a second tap cannot launch a parallel request.
                                generationState = GenerationState.GENERATING
                                
                                // Its id is read twice, once for the history entry and again for
                                // both status updates, which ties all three calls to the same
                                // record.
                                val request = GenerationRequest(
                                    GenerationType.IMAGE_EDIT,
                                    prompt = "Remove Background",
                                    inputFile = realAbsoluteUri
                                )

                                // The entry is added before generation starts, so a PROCESSING row
                                // exists while the call is in flight. thumbnailPath keeps the raw
                                // picker URI, while the request itself carries the resolved one.
                                historyManager.add(
                                    HistoryItem(
                                        id = request.id,
                                        type = "IMAGE",
                                        status = HistoryItem.Status.PROCESSING,
                                        style = request.prompt,
                                        createdAt = System.currentTimeMillis(),
                                        thumbnailPath = inputImageUri,
                                        title = "حذف پس زمینه",
                                        filePath = null,
                                        duration = "",
                                        cost = estimatedCost
                                    )
                                )

                                // The returned Result is consumed below with onSuccess and
                                // onFailure, so both outcomes are handled in this coroutine.
                                val result = repository.generateMedia(request)
                                // The state goes back to IDLE before either outcome is handled, so
                                // the UI unlocks on success and on failure alike.
                                generationState = GenerationState.IDLE

                                // On success the history entry receives the asset's uri as its
                                // file path, a toast shows assetRef.provider, and the screen
                                // navigates to the "history" route.
                                result.onSuccess { assetRef ->
                                    historyManager.updateItemStatus(request.id, HistoryItem.Status.COMPLETED, assetRef.uri)
                                    Toast.makeText(context, "موفقیت. کیفیت: ${assetRef.provider}", Toast.LENGTH_SHORT).show()
                                    navController.navigate("history")
                                }.onFailure {
                                    historyManager.updateItemStatus(request.id, HistoryItem.Status.FAILED)
                                    Toast.makeText(context, "خطا: ${it.message}", Toast.LENGTH_LONG).show()
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(56.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange),
                        enabled = inputImageUri != null && !isGenerating
                    ) {
                        // The spinner replaces the label while generating, so the button keeps its
                        // 56dp height and does not resize.
                        if(isGenerating) {
                            CircularProgressIndicator(color = Color.Black, modifier = Modifier.size(24.dp))
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.AutoFixHigh, null, tint = Color.Black)
                                Spacer(Modifier.width(8.dp))
                                Text("حذف پس زمینه با هوش مصنوعی", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                                Spacer(Modifier.width(6.dp))
                                Icon(Icons.Default.Diamond, null, tint = Color.Black.copy(alpha = 0.6f), modifier = Modifier.size(16.dp))
                            }
                        }
                    }
                }
            }
        }

        // LOGIC: PICKER
        MediaPicker(
            "image",
            openImagePicker,
            { uri ->
                inputImageUri = uri
                // Lowering the flag is what lets the next card tap count as a state change.
                // Without it, setting true on a value that is already true would not trigger
                // recomposition.
                openImagePicker = false
            }
        )
    }
}
