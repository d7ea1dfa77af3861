/*
 * Builds a scrollable Compose screen for splitting one photo into layers: a header and banner, a
 * result card when a previous run has succeeded, a tappable input-image card, a settings card, an
 * info card and a generate button. Every piece of state lives in `MutableState` holders owned by
 * the caller, so this function only reads and writes them and recomposes when they change. Tapping
 * the input card raises `openImagePicker`, and the settings card edits the layer count, resolution
 * and prompt holders. The button checks `inputImageUri`, sets `generationState` to `GENERATING`
 * and launches `runPortraitLayerSeparation` in `scope` with those same holders.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Holds no state of its own except the remembered scroll position, and `baseCreditPerLayer` is
 * only forwarded to the button label.
 */
@Composable
fun PortraitScreenContent(
    isGenerating: Boolean,
    context: Context,
    scope: CoroutineScope,
    repository: GenerationRepository,
    manager: HistoryManager,
    generationState: MutableState<GenerationState>,
    mediaManager: VidlyMediaManager,
    navController: NavController,
    openImagePicker: MutableState<Boolean>,
    inputImageUri: MutableState<String?>,
    layerCountOptions: List<String>,
    resolutionOptions: List<String>,
    generalPrompt: MutableState<String>,
    selectedLayerCount: MutableState<String>,
    selectedResolution: MutableState<String>,
    baseCreditPerLayer: Int
) {

        // ⭐ Ensure scrollable container
        val scroll = rememberScrollState()

        // `verticalScroll` comes before `padding`, so the 16.dp inset belongs to the scrolled
        // content and moves with it; `fillMaxSize` gives the scroll a bounded viewport height.
        Column(
            Modifier
                .fillMaxSize()
                .background(Background)
                .verticalScroll(scroll)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // `align(Alignment.Start)` overrides the column's centered alignment for this title
            // and the subtitle below.
            Text(
                "جداسازی لایه‌ها (Multi-Layer AI)",
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Start)
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "عکس را به لایه‌های قابل ویرایش جدا کن",
                color = Color.LightGray,
                fontSize = 12.sp,
                modifier = Modifier.align(Alignment.Start)
            )
            Spacer(Modifier.height(18.dp))

            // 1️⃣ بنر
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .background(
                        Brush.horizontalGradient(listOf(PrimaryOrange, VidlyPurple)),
                        RoundedCornerShape(24.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Icon and caption stay centered inside the 140.dp gradient banner because the
                // `Box` uses `contentAlignment = Alignment.Center`.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Layers, null, modifier = Modifier.size(48.dp), tint = Color.Black)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "نمونه جداسازی لایه‌های تصویر با Vidly AI",
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // ⭐ 2️⃣ نمایش نتایج قبلی (در صورت وجود)
            val currentState = generationState.value
            // Reading `generationState.value` here makes this composable recompose on every state
            // change; only `SUCCESS` shows the result card, so `GENERATING` and every other state
            // hide it.
            if (currentState is GenerationState.SUCCESS) {
                // `fileUrl` is wrapped as a local path; constructing `File` does not touch the
                // disk.
                val file = File(currentState.fileUrl)
                Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBg),
                    border = BorderStroke(
                        1.dp,
                        Brush.linearGradient(listOf(Color.Green, PrimaryOrange))
                    )
                ) {
                    // `PortraitScreenCardContent` returns a function over the card's
                    // `ColumnScope`, which is invoked at once with `this`; it also gets
                    // `generationState`, the same holder that decides whether this card is shown.
                    PortraitScreenCardContent(file, mediaManager, context, navController, generationState)(this)
                }
                // This spacer sits inside the `if`, so the 20.dp gap exists only while the result
                // card does.
                Spacer(Modifier.height(20.dp))
            }

            // 3️⃣ بخش آپلود عکس ورودی
            Text(
                "عکس ورودی جهت تفکیک لایه‌ها",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Start)
            )
            Spacer(Modifier.height(8.dp))

            // The whole card is clickable, and the click is not gated on `isGenerating`.
            Card(
                Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .clickable { 
                        // Only raises the flag; nothing in this function sets it back to false.
                        openImagePicker.value = true
                    },
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg),
                border = BorderStroke(
                    1.dp,
                    Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange))
                )
            ) {
                // `ImageCardContent` builds the card body from the `inputImageUri` holder, and
                // `with(...) { invoke() }` runs it inside this card.
                with(ImageCardContent(inputImageUri)) { invoke() }
            }

            Spacer(Modifier.height(22.dp))

            // 4️⃣ تنظیمات تفکیک (انتخاب تعداد لایه، رزولوشن)
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg)
            ) {
                // Receives the same `MutableState` holders that the generate button later passes
                // on, so selections made in this card are what `runPortraitLayerSeparation` reads.
                PortraitScreenColumnContent(
                    isGenerating,
                    layerCountOptions,
                    resolutionOptions,
                    generalPrompt,
                    selectedLayerCount,
                    selectedResolution
                )
            }

            Spacer(Modifier.height(18.dp))

            // `portraitLambda7` is passed as the content directly and receives none of this
            // screen's state.
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = DarkChipBg),
                content = portraitLambda7
            )

            Spacer(Modifier.height(24.dp))

            // ⭐ 7️⃣ دکمه جداسازی لایه‌ها
            Button(
                onClick = {
                    if (inputImageUri.value == null) {
                        // Only a null URI is rejected; any non-null string, empty included, passes
                        // this check.
                        Toast.makeText(context, "لطفاً ابتدا عکس ورودی را آپلود کنید", Toast.LENGTH_SHORT).show()
                        // `return@Button` leaves only `onClick`, so `generationState` is not
                        // touched and any earlier `SUCCESS` card stays visible; without it a job
                        // would launch with no input.
                        return@Button
                    }

                    generationState.value = GenerationState.GENERATING

                    scope.launch {
                        // The `MutableState` holders themselves are passed, not their values.
                        // `runPortraitLayerSeparation` therefore sees whatever they hold when it reads them,
                        // which can differ from their values at click time.
                        runPortraitLayerSeparation(
                            repository, manager, context,
                            selectedLayerCount, generalPrompt,
                            selectedResolution, inputImageUri, generationState
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(58.dp),
                enabled = !isGenerating,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
            ) {
                // Enablement and this label follow the `isGenerating` parameter, not
                // `generationState`, so setting `GENERATING` on click does not by itself disable
                // the button within this composable.
                PortraitScreenButtonContent(isGenerating, baseCreditPerLayer)
            }

            // The trailing 30.dp spacer keeps the button clear of the bottom edge when scrolled to
            // the end.
            Spacer(Modifier.height(30.dp))
        }
    }
