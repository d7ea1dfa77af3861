/*
 * Builds the product photo studio screen. Icon and hint composables are exposed as top-level
 * lambdas, and ProductScreen owns every state holder: product image, creative direction, category,
 * package, model, quality, output count and two overlay flags. These holders go to
 * ProductScreenColumnContent, and the lambda it returns is invoked inside MainLayout. While
 * showModelSheet is set, a bottom sheet is composed for picking a Vidly model. The openImagePicker
 * flag drives a MediaPicker that stores the product image uri. The credit estimate is computed
 * from the quality label.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.navigation.NavController
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

/**
 * The set covers download, share and a red delete icon, plus a 14dp close icon. None has a content
 * description, so screen readers skip them all.
 */
@Composable
private fun ProductScreenLambda1() {
    Icon(
        Icons.Default.Download,
        contentDescription = null,
        tint = Color.White
    )
}

@Composable
private fun ProductScreenLambda2() {
    Icon(
        Icons.Default.Share,
        contentDescription = null,
        tint = Color.White
    )
}

@Composable
private fun ProductScreenLambda3() {
    Icon(
        Icons.Default.Delete,
        contentDescription = null,
        tint = Color.Red
    )
}

@Composable
private fun ProductScreenLambda4() {
    Icon(
        Icons.Default.Close,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier.size(14.dp)
    )
}

/**
 * Gray 11sp example hint text.
 */
@Composable
private fun ProductScreenLambda5() {
    Text(
        text = "مثلاً: نور نرم استودیویی، پس\u200Cزمینه مرمر، حس لوکس کاتالوگ...",
        color = Color.Gray,
        fontSize = 11.sp
    )
}

// Shared, capture-free composable lambdas used by the product screen.
internal val productLambda1: @Composable () -> Unit = { ProductScreenLambda1() }

internal val productLambda2: @Composable () -> Unit = { ProductScreenLambda2() }

internal val productLambda3: @Composable () -> Unit = { ProductScreenLambda3() }

internal val productLambda4: @Composable () -> Unit = { ProductScreenLambda4() }

internal val productLambda5: @Composable () -> Unit = { ProductScreenLambda5() }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductScreen(navController: NavController) {
    val context = LocalContext.current
    // 🔥 اسکوپی که تا زمانی که این صفحه در کامپوزیشن است زنده می‌ماند
    val scope = rememberCoroutineScope()
    // Keyless remember builds these once per entry into composition and keeps them across
    // recompositions.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }

    // State Management
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    // Holders rather than plain values are passed down, so the content writes back into them and
    // each write recomposes this function.
    val creativeDirection = remember { mutableStateOf("") }
    val productImageUri = remember { mutableStateOf<String?>(null) }
    val openImagePicker = remember { mutableStateOf(false) }
    val includeModelInShot = remember { mutableStateOf(false) }
    // Defaults to 3. As a key of the cost remember below, any change to it reruns that
    // calculation.
    val outputCount = remember { mutableStateOf(3) }
    val showModelSheet = remember { mutableStateOf(false) }

    // Remembering the list keeps its objects stable across recompositions, so selectedCategory and
    // selectedPackage start from these same instances.
    val categories = remember {
        listOf(
            ProductCategory("jewelry", "جواهرات", "💎"),
            ProductCategory("fashion", "مد و پوشاک", "👗"),
            ProductCategory("beauty", "زیبایی", "✨"),
            ProductCategory("home", "خانه و دکور", "🏠"),
            ProductCategory("food", "خوراکی", "🍽️")
        )
    }

    val packages = remember {
        // The fourth argument is "jewelry" in all seven entries, which is the id of the first
        // category.
        listOf(
            ProductPackage("white_studio", "استودیوی سفید", "پس\u200cزمینه سفید تمیز با نور استودیویی برای فروشگاه اینستاگرام", "jewelry", "پرفروش"),
            ProductPackage("warm_lifestyle", "لایف\u200cاستایل گرم", "نور طلایی و فضای دنج برای استوری و پست اینستاگرام", "jewelry", "محبوب"),
            ProductPackage("dark_luxury", "لوکس تیره", "مرمر تیره و نور دراماتیک برای برندهای لوکس", "jewelry", "برند"),
            ProductPackage("pastel_insta", "پاستل اینستاگرام", "رنگ\u200cهای نرم و روشن برای فید اینستاگرام", "jewelry", "فانتزی"),
            ProductPackage("classic_gold", "طلای کلاسیک", "نور گرم و پس\u200cزمینه لوکس برای طلا و جواهرات، مناسب فروشگاه\u200cهای طلا", "jewelry", "طلا"),
            ProductPackage("cool_silver", "نقره خنک", "پالت سرد و مینیمال برای نقره، استیل و زیورآلات مدرن", "jewelry", "نقره"),
            ProductPackage("soft_bridal", "عروس نرم", "پالت سفید و کرم برای ست\u200cهای عروس و هدیه خاص", "jewelry", "عروس")
        )
    }

    // Indexing with [0] needs both lists to be non-empty. The defaults are the jewelry category
    // and the white_studio package.
    val selectedCategory = remember { mutableStateOf(categories[0]) }
    val selectedPackage = remember { mutableStateOf(packages[0]) }
    // Quality labels here use ASCII digits, and the cost check below matches "4K" exactly.
    val selectedQuality = remember { mutableStateOf("2K") }
    val selectedVidlyModel = remember { mutableStateOf("ویدلی ۱ پرو (Vidly 1 Pro)") }

    // This is recomputed from the current generation state on every recomposition.
    val isGenerating = generationState.value is GenerationState.GENERATING
    // Recomputed only when outputCount or selectedQuality changes. The result is 15, plus 5 when
    // quality is "4K": the default "2K" gives 15 and "4K" gives 20.
    val estimatedCost = remember(outputCount.value, selectedQuality.value) {
        val base = 15
        val qualityExtra = if (selectedQuality.value == "4K") 5 else 0
        base + qualityExtra
    }

    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The arguments are positional: title, a flag, the route id "product_studio", a back
        // action that pops the stack, and a navigate callback that forwards any route to
        // navController.
        MainLayout(
            "استودیو عکس",
            true,
            "product_studio",
            { navController.popBackStack() },
            { route -> navController.navigate(route) }
        ) {
            // All state is hoisted here and shared with the content, which reads and writes it.
            ProductScreenColumnContent(
                categories = categories,
                packages = packages,
                isGenerating = isGenerating,
                context = context,
                scope = scope,
                repository = repository,
                historyManager = historyManager,
                generationState = generationState,
                mediaManager = mediaManager,
                selectedCategory = selectedCategory,
                selectedPackage = selectedPackage,
                openImagePicker = openImagePicker,
                productImageUri = productImageUri,
                outputCount = outputCount,
                creativeDirection = creativeDirection,
                includeModelInShot = includeModelInShot,
                showModelSheet = showModelSheet,
                selectedVidlyModel = selectedVidlyModel,
                selectedQuality = selectedQuality,
                estimatedCost = estimatedCost
            )()
        }

        // --- 🤖 Vidly Model Selector Bottom Sheet ---
        if (showModelSheet.value) {
            // The opt-in on ProductScreen is needed because ModalBottomSheet is experimental in
            // Material3. Dismissing the sheet only clears the flag and leaves selectedVidlyModel
            // as it was.
            ModalBottomSheet(
                onDismissRequest = { showModelSheet.value = false },
                containerColor = CardBg
            ) {
                // Picking a model stores it and closes the sheet in the same click.
                ModelSheetContent(selectedVidlyModel, showModelSheet)
            }
        }

        // --- 📸 Unified MediaPicker ---
        MediaPicker("image", openImagePicker.value) { uri ->
            productImageUri.value = uri
            // Clearing the flag after storing the uri stops the picker from being requested again.
            openImagePicker.value = false
        }
    }
}
