/*
 * Renders the image-edit screen as one scrolling column and starts an edit request from its bottom
 * button. The caller hands in every piece of changeable UI state as a MutableState holder. The
 * child composables called here (steps, result, prompt box, settings, cards) get those same
 * holders, so a choice made in one section is seen by the others and by the generate call. The
 * result card appears only while generationState holds SUCCESS. Pressing the button runs
 * onGenerate, which checks the inputs, sets generationState to GENERATING and launches
 * generateEditedImage on the supplied scope.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.repository.GenerationRepository
import java.io.File
import kotlinx.coroutines.launch

/**
 * Holds two kinds of input. The plain values filteredPrompts, isGenerating, aspectRatios and
 * estimatedCost are fixed for the life of an instance, so a changed value only shows up when the
 * caller builds a new instance. The MutableState fields are live holders that both this screen and
 * its children read and write. The repository, history manager, media manager, context and scope
 * are only forwarded to children or to the generate call.
 */
internal class ImageEditScreenBody(
    private val filteredPrompts: List<com.example.vidly.ui.dashboard.image.tools.PopularPromptItem>,
    private val context: android.content.Context,
    private val isGenerating: Boolean,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val repository: com.example.vidly.core.repository.GenerationRepository,
    private val historyManager: com.example.vidly.core.history.HistoryManager,
    private val inputImageUri: androidx.compose.runtime.MutableState<String?>,
    private val prompt: androidx.compose.runtime.MutableState<String>,
    private val generationState: androidx.compose.runtime.MutableState<com.example.vidly.core.generation.GenerationState>,
    private val mediaManager: com.example.vidly.core.media.VidlyMediaManager,
    private val selectedCategory: androidx.compose.runtime.MutableState<String>,
    private val openImagePicker: androidx.compose.runtime.MutableState<Boolean>,
    private val aspectRatios: List<String>,
    private val selectedRatio: androidx.compose.runtime.MutableState<String>,
    private val selectedFormat: androidx.compose.runtime.MutableState<String>,
    private val showModelSheet: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedVidlyModel: androidx.compose.runtime.MutableState<String>,
    private val estimatedCost: Int
) {

    /**
     * Because invoke is an operator, an instance can be called like a composable function, for
     * example ImageEditScreenBody(...)(), and it emits the whole screen inside the caller's
     * composition.
     */
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // Modifier order matters here. The background is drawn before verticalScroll, so it fills
        // the whole viewport. The padding comes after the scroll, so the 16dp inset belongs to the
        // scrolled content and moves with it instead of staying fixed at the edges.
        androidx.compose.foundation.layout.Column(
            modifier = androidx.compose.ui.Modifier
                .fillMaxSize()
                .background(Background)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
        ) {

            // ---------------------------------------------------------
            // عنوان صفحه
            // ---------------------------------------------------------
            androidx.compose.material3.Text(
                text = "تغییر عکس",
                modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.Start),
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(4.dp))

            androidx.compose.material3.Text(
                text = "عکس خود را آپلود کنید و با توضیح متنی، آن را ویرایش یا تغییر دهید",
                modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.Start),
                color = androidx.compose.ui.graphics.Color.LightGray,
                fontSize = 12.sp
            )

            Spacer(Modifier.height(16.dp))

            androidx.compose.material3.Card(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = CardBg)
            ) {
                // Receives the same image and prompt holders that sections 1 and 2 and the
                // generate call use, plus the current isGenerating flag.
                ImageEditStepsContent(
                    isGenerating,
                    inputImageUri,
                    prompt
                )
            }

            Spacer(Modifier.height(20.dp))

            // نمایش نتیجه ساخت
            val doneState = generationState.value as? com.example.vidly.core.generation.GenerationState.SUCCESS
            // The safe cast yields null for every state other than SUCCESS, GENERATING included.
            // In that case both the result card and the 20dp spacer after it are left out of the
            // layout.
            if (doneState != null) {
                // Treats fileUrl as a local file path. Building a File object does not touch the
                // disk, so nothing here checks that the file exists.
                val file = File(doneState.fileUrl)

                androidx.compose.material3.Card(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = CardBg),
                    border = androidx.compose.material3.CardDefaults.outlinedCardBorder().copy(
                        brush = androidx.compose.ui.graphics.Brush.linearGradient(
                            listOf(androidx.compose.ui.graphics.Color.Green, PrimaryOrange)
                        )
                    )
                ) {
                    // Gets the writable generationState holder along with the result file, the
                    // media manager and the context, so this result section shares the same state
                    // that onGenerate sets.
                    com.example.vidly.ui.dashboard.image.tools.ImageEditScreenPart2(
                        file,
                        mediaManager,
                        context,
                        generationState
                    )
                }

                Spacer(Modifier.height(20.dp))
            }

            // ----------------------------
            // Popular Prompts Header
            // ----------------------------
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {

                // This group is the only child of the SpaceBetween row around it, so it is placed
                // at the start edge and nothing sits at the far end.
                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    androidx.compose.material3.Icon(
                        imageVector = Icons.Default.LocalFireDepartment,
                        contentDescription = null,
                        modifier = androidx.compose.ui.Modifier.size(20.dp),
                        tint = PrimaryOrange
                    )
                    Spacer(Modifier.width(6.dp))
                    androidx.compose.material3.Text(
                        text = "پرامپت‌های پرطرفدار",
                        color = androidx.compose.ui.graphics.Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            androidx.compose.material3.Text(
                text = "یک ایده را انتخاب کنید تا در کادر پرامپت قرار بگیرد",
                modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.Start),
                color = androidx.compose.ui.graphics.Color.Gray,
                fontSize = 11.sp
            )

            Spacer(Modifier.height(8.dp))

            // ----------------------------
            // Categories Row
            // ----------------------------

            val categories = listOf(
                "همه", "تغییر پس‌زمینه", "عکس‌های محصول",
                "تبلیغات محصول", "بازسازی عکس",
                "تغییر استایل", "مینی‌ورلد سه‌بعدی"
            )

            // Emits one lazy item per entry of the local categories list. That list is rebuilt on
            // each recomposition, and its order fixes which index each chip gets.
            androidx.compose.foundation.lazy.LazyRow(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
            ) {
                // A fresh SelectedCategoryItemContent wraps the full list and the shared
                // selectedCategory holder for each item. with(...) makes invoke(index) call that
                // object's invoke for the chip at this index.
                items(categories.size) { index ->
                    with(SelectedCategoryItemContent(categories, selectedCategory)) { invoke(index) }
                }
            }

            Spacer(Modifier.height(10.dp))

            // ---------------------------------------------------------
            // Popular Prompt Cards
            // ---------------------------------------------------------
            androidx.compose.foundation.lazy.LazyRow(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp)
            ) {
                // Nothing in this class filters by selectedCategory. The row shows filteredPrompts
                // exactly as passed in, one card per index. Each card gets the shared prompt
                // holder, which is the same one section 2 and onGenerate read.
                items(filteredPrompts.size) { index ->
                    with(PromptItemContent(filteredPrompts, context, prompt)) { invoke(index) }
                }
            }

            Spacer(Modifier.height(22.dp))

            // ---------------------------------------------------------
            // بخش ۱: آپلود عکس اصلی
            // ---------------------------------------------------------
            androidx.compose.material3.Text(
                text = "۱. عکس ورودی",
                modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.Start),
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(8.dp))

            // A tap only sets openImagePicker to true. Nothing in this class launches a picker or
            // clears the flag again, so a second tap while the flag is still true changes nothing.
            androidx.compose.material3.Card(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .clickable { openImagePicker.value = true },
                shape = RoundedCornerShape(20.dp),
                colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = CardBg),
                border = androidx.compose.material3.CardDefaults.outlinedCardBorder().copy(
                    brush = androidx.compose.ui.graphics.Brush.linearGradient(
                        listOf(VidlyPurple, PrimaryOrange)
                    )
                )
            ) {
                // The card body gets the inputImageUri holder, which is the same value that
                // onGenerate checks for null before starting.
                with(ImageCardContent(inputImageUri)) { invoke() }
            }

            Spacer(Modifier.height(22.dp))

            // ---------------------------------------------------------
            // بخش ۲: پرامپت ورودی
            // ---------------------------------------------------------
            androidx.compose.material3.Text(
                text = "۲. توضیح ویرایش",
                modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.Start),
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(8.dp))

            androidx.compose.material3.Card(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = CardBg),
                border = androidx.compose.material3.CardDefaults.outlinedCardBorder().copy(
                    brush = androidx.compose.ui.graphics.Brush.linearGradient(
                        listOf(VidlyPurple, PrimaryOrange)
                    )
                )
            ) {
                // The prompt editor gets the current isGenerating flag and the shared prompt
                // holder. Whatever it writes there is what onGenerate validates and
                // generateEditedImage later reads.
                com.example.vidly.ui.dashboard.image.tools.ImageEditScreenPart6(isGenerating, prompt)
            }

            Spacer(Modifier.height(22.dp))

            // ---------------------------------------------------------
            // بخش ۳: تنظیمات
            // ---------------------------------------------------------
            androidx.compose.material3.Text(
                text = "۳. تنظیمات اصلی",
                modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.Start),
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            androidx.compose.material3.Text(
                text = "نسبت خروجی، فرمت فایل و مدل را انتخاب کنید",
                modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.Start),
                color = androidx.compose.ui.graphics.Color.Gray,
                fontSize = 11.sp
            )

            Spacer(Modifier.height(8.dp))

            androidx.compose.material3.Card(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = CardBg)
            ) {
                // Ratio, format and model are all shared states. The ratio and the model reach
                // generateEditedImage; the request has no field for the format.
                com.example.vidly.ui.dashboard.image.tools.ImageEditScreenPart7(
                    aspectRatios,
                    selectedRatio,
                    selectedFormat,
                    showModelSheet,
                    selectedVidlyModel
                )
            }

            Spacer(Modifier.height(18.dp))

            // Static card whose content captures no state
            androidx.compose.material3.Card(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = DarkChipBg)
            ) {
                // Passes the Card's column scope as an argument, so the tips content lays out
                // inside this card.
                `ComposableSingletons$ImageEditScreenKt`.tipsCardContent(this)
            }

            Spacer(Modifier.height(24.dp))

            // ---------------------------------------------------------
            // دکمه تولید
            // ---------------------------------------------------------
            androidx.compose.material3.Button(
                onClick = {
                    onGenerate(
                        context,
                        scope,
                        inputImageUri,
                        prompt,
                        generationState,
                        repository,
                        historyManager,
                        selectedRatio
                    )
                },
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .height(58.dp),
                enabled = !isGenerating,
                shape = RoundedCornerShape(20.dp),
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
            ) {
                // The same isGenerating value disables the button above and goes into its content,
                // together with estimatedCost. Both are plain values fixed for this instance, so
                // the label only changes when the caller rebuilds the screen.
                ImageEditButtonContent(
                    isGenerating,
                    estimatedCost
                )
            }

            Spacer(Modifier.height(30.dp))
        }
    }

    /**
     * The parameters share names with the class fields and shadow them. The button passes the
     * fields themselves, so each parameter points at the same holder as its field.
     * selectedVidlyModel is not a parameter, so the launch below reads it from the field.
     */
    private fun onGenerate(
        context: android.content.Context,
        scope: kotlinx.coroutines.CoroutineScope,
        inputImageUri: MutableState<String?>,
        prompt: MutableState<String>,
        generationState: MutableState<GenerationState>,
        repository: GenerationRepository,
        historyManager: HistoryManager,
        selectedRatio: MutableState<String>
    ) {
        // The image is checked before the prompt. With no image and an empty prompt, the user sees
        // only the image toast, and nothing about the prompt until an image is chosen.
        if (inputImageUri.value == null) {
            android.widget.Toast.makeText(context, "لطفاً ابتدا عکس ورودی را آپلود کنید", android.widget.Toast.LENGTH_SHORT)
                .show()
            return
        }
        // isBlank rejects both an empty string and text made only of whitespace. A prompt of three
        // spaces is refused here, while " sky " passes unchanged with its spaces kept.
        if (prompt.value.isBlank()) {
            android.widget.Toast.makeText(context, "لطفاً توضیح تغییرات را بنویسید", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        // The state is set to GENERATING on the calling thread before the coroutine is launched.
        // The state therefore changes at once, even if the launched work is delayed. On the next
        // recomposition the SUCCESS cast fails, which removes any earlier result card.
        generationState.value = GenerationState.GENERATING
        // Runs on the caller's scope, so the edit work is cancelled along with that scope and runs
        // on the scope's dispatcher. onGenerate returns right after launching and does not wait
        // for the result.
        scope.launch {
            // Gets the state holders rather than their current values, so it reads prompt, ratio,
            // image and model at the moment it uses them. It is also what moves generationState
            // out of GENERATING.
            generateEditedImage(
                repository,
                historyManager,
                context,
                prompt,
                selectedRatio,
                inputImageUri,
                generationState,
                selectedVidlyModel
            )
        }
    }
}
