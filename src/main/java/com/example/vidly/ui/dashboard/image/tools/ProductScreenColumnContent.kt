/*
 * Builds the scrolling product-photo studio screen and starts an image generation from it. The
 * class holds the services plus a set of MutableState holders that it shares with child
 * composables such as ProductCategoryItem, ProductPackageItem, ProductOptionsContent and
 * QualityContent, and with the caller. invoke() lays out, from top to bottom, a header, a preview
 * of the last successful result, category and package rows, an options card, a quality card and a
 * generate button. Pressing the button calls onGenerateClick, which checks that a reference image
 * is set, switches generationState to GENERATING and launches generateProductImage in the given
 * scope.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The MutableState fields are shared by reference, so a child's write is seen here and by the
 * caller. isGenerating and estimatedCost are plain values fixed at construction, so the button
 * only reflects a new value when a new instance is built with it.
 */
class ProductScreenColumnContent(
    private val categories: List<ProductCategory>,
    private val packages: List<ProductPackage>,
    private val isGenerating: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: GenerationRepository,
    private val historyManager: HistoryManager,
    private val generationState: MutableState<GenerationState>,
    private val mediaManager: VidlyMediaManager,
    private val selectedCategory: MutableState<ProductCategory>,
    private val selectedPackage: MutableState<ProductPackage>,
    private val openImagePicker: MutableState<Boolean>,
    private val productImageUri: MutableState<String?>,
    private val outputCount: MutableState<Int>,
    private val creativeDirection: MutableState<String>,
    private val includeModelInShot: MutableState<Boolean>,
    private val showModelSheet: MutableState<Boolean>,
    private val selectedVidlyModel: MutableState<String>,
    private val selectedQuality: MutableState<String>,
    private val estimatedCost: Int,
) {
    /**
     * Reads generationState.value and selectedPackage.value while composing, so a change to either
     * recomposes this layout.
     */
    @Composable
    operator fun invoke() {
        // Modifier order matters here: background comes before verticalScroll, so the viewport is
        // painted behind the scrolling content. padding comes after verticalScroll, so the 16.dp
        // inset belongs to the scrolled content and moves with it.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(Background)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "استودیو عکس محصول",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "عکاسی تبلیغاتی و استودیویی حرفه‌ای برای محصولات فروشگاه شما",
                modifier = Modifier.align(Alignment.Start),
                color = Color.LightGray,
                fontSize = 12.sp,
            )
            Spacer(modifier = Modifier.height(18.dp))
            // Preview of the generated image, shown once a generation has succeeded
            val selectedProduct =
                (generationState.value as? GenerationState.SUCCESS)?.let { success ->
                    File(success.fileUrl)
                }
            // The cast yields null for every state other than SUCCESS, so the card and its
            // trailing spacer only appear after a success and vanish as soon as the state changes
            // again. ProductImageCardContent gets the same generationState holder, not a copy of
            // its value.
            if (selectedProduct != null) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBg),
                    border = CardDefaults.outlinedCardBorder().copy(
                        brush = Brush.linearGradient(listOf(Color.Green, PrimaryOrange)),
                    ),
                    content = {
                        ProductImageCardContent(
                            file = selectedProduct,
                            media = mediaManager,
                            context = context,
                            state = generationState,
                        )
                    },
                )
                Spacer(modifier = Modifier.height(20.dp))
            }
            Text(
                text = "دسته محصول",
                modifier = Modifier.align(Alignment.Start),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Items are keyed by position, so each ProductCategoryItem gets the full list, its
                // index and the shared selection holder. An empty categories list renders an empty
                // row.
                items(categories.size) { index ->
                    ProductCategoryItem(index, categories, selectedCategory)
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The count is read from the packages list, so with five packages the header shows
                // 5 inside the parentheses.
                Text(
                    text = "پکیج‌های عکاسی (${packages.size} پکیج)",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The selected package's title is shown next to the header and changes as
                // ProductPackageItem writes a new selection.
                Text(
                    text = selectedPackage.value.title,
                    color = PrimaryOrange,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Same index-based pattern as the category row. The argument order differs here,
                // with the list first and the index second.
                items(packages.size) { index ->
                    ProductPackageItem(packages, index, selectedPackage)
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // Each option holder passed here is the one onGenerateClick later reads. For example,
            // the image URI that the picker flow stores in productImageUri decides whether
            // generation may start.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg),
                border = CardDefaults.outlinedCardBorder().copy(
                    brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange)),
                ),
                content = {
                    ProductOptionsContent(
                        isGenerating = isGenerating,
                        openImagePicker = openImagePicker,
                        productImageUri = productImageUri,
                        outputCount = outputCount,
                        creativeDirection = creativeDirection,
                        includeModelInShot = includeModelInShot,
                    )
                },
            )
            Spacer(modifier = Modifier.height(20.dp))
            // QualityContent writes selectedQuality, and generateProductImage receives that same
            // holder when the button is pressed.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = CardBg),
                content = {
                    QualityContent(
                        showModelSheet = showModelSheet,
                        selectedVidlyModel = selectedVidlyModel,
                        selectedQuality = selectedQuality,
                    )
                },
            )
            Spacer(modifier = Modifier.height(24.dp))
            // The button is disabled while isGenerating is true, which blocks a second launch from
            // this instance. estimatedCost is only shown inside the button and is not passed to
            // onGenerateClick.
            Button(
                onClick = { onGenerateClick(context, scope, productImageUri, generationState, repository, historyManager, selectedPackage, creativeDirection, selectedQuality) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(58.dp),
                enabled = !isGenerating,
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = PrimaryOrange,
                ),
                content = {
                    ProductButtonContent(
                        isGenerating = isGenerating,
                        cost = estimatedCost,
                    )
                },
            )
            Spacer(modifier = Modifier.height(30.dp))
        }
    }
    /**
     * Receives the same objects the class already holds, so a change to the call in the button
     * also changes the state the generation reads.
     */
    private fun onGenerateClick(
        context: Context, scope: CoroutineScope, productImageUri: MutableState<String?>, generationState: MutableState<GenerationState>, repository: GenerationRepository, historyManager: HistoryManager, selectedPackage: MutableState<ProductPackage>, creativeDirection: MutableState<String>, selectedQuality: MutableState<String>
    ) {
        // Only null is rejected here. Any non-null value in productImageUri lets generation
        // proceed, and on null a short toast is shown and nothing else changes.
        if (productImageUri.value == null) {
            android.widget.Toast.makeText(
                context,
                "لطفاً عکس مرجع محصول را آپلود کنید",
                android.widget.Toast.LENGTH_SHORT,
            ).show()
            return
        }
        // The state is set before the coroutine starts, so the next recomposition already sees
        // GENERATING. For example, a SUCCESS preview currently shown is removed at once, because
        // the cast at the top of invoke() now yields null.
        generationState.value = GenerationState.GENERATING
        // The click handler returns right away, while the generation runs as a coroutine of the
        // passed scope and is cancelled along with it. generateProductImage receives the holders
        // themselves, so it reads their values when it runs, not when the button was pressed.
        scope.launch { generateProductImage(repository, historyManager, context, selectedPackage, creativeDirection, selectedQuality, productImageUri, generationState) }
    }
}
