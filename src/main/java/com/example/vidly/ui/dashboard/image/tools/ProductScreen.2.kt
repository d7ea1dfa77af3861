package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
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

// ========== 🎨 Palette ==========
private val Background      = Color(0xFF090317)
private val CardBg          = Color(0xFF160B28)
private val DarkChipBg      = Color(0xFF22133B)
private val PrimaryOrange = Color(0xFFF59E0B)
private val VidlyPurple     = Color(0xFF7038FF)

// ========== 🏷️ Targeted Categories ==========
data class ProductCategory(val id: String, val label: String, val emoji: String)

// ========== 📦 Packages ==========
data class ProductPackage(
    val id: String,
    val title: String,
    val desc: String,
    val category: String,
    val tag: String
)

/**
 * The opt-in is required because ModalBottomSheet is an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductScreen(navController: NavController) {
    val context = LocalContext.current
    // 🔥 اسکوپی که تا زمانی که این صفحه در کامپوزیشن است زنده می‌ماند
    val scope = rememberCoroutineScope()
    // Remembered so each manager is built once per composition rather than on every recomposition.
    // They are recreated if the screen leaves composition.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }

    // State Management
    var generationState by remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    var creativeDirection by remember { mutableStateOf("") }
    var productImageUri by remember { mutableStateOf<String?>(null) }
    var openImagePicker by remember { mutableStateOf(false) }
    var includeModelInShot by remember { mutableStateOf(false) }
    var outputCount by remember { mutableStateOf(3) }
    var showModelSheet by remember { mutableStateOf(false) }

    // The lists are remembered so their instances stay stable across recompositions, keeping the
    // selected items identical to list entries.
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

    // The initial selections index element 0, so both lists must stay non-empty or this throws on
    // first composition.
    var selectedCategory by remember { mutableStateOf(categories[0]) }
    // The initial package is the first list entry, not one looked up by the selected category.
    var selectedPackage by remember { mutableStateOf(packages[0]) }
    var selectedQuality by remember { mutableStateOf("2K") }
    var selectedVidlyModel by remember { mutableStateOf("ویدلی ۱ پرو (Vidly 1 Pro)") }

    // This is derived from the state on every recomposition rather than stored, so it cannot drift
    // from generationState.
    val isGenerating = generationState is GenerationState.GENERATING
    // Cost is 15 plus 5 extra only when quality is exactly "4K", so "4K" gives 20 and any other
    // quality gives 15. Keying on both values recomputes it whenever either changes.
    val estimatedCost = remember(outputCount, selectedQuality) {
        val base = 15
        val qualityExtra = if (selectedQuality == "4K") 5 else 0
        base + qualityExtra
    }

    // Right-to-left direction covers the main layout, the model sheet and the picker, so the
    // Persian labels all lay out consistently.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            screenTitle = "استودیو عکس",
            isSubScreen = true,
            currentRoute = "product_studio",
            onNavBack = { navController.popBackStack() },
            onNavigate = { route -> navController.navigate(route) }
        ) {
            // All state is hoisted here, and the content receives each value with a setter lambda
            // that writes back into this scope.
            ProductScreenContent(
                categories = categories,
                packages = packages,
                isGenerating = isGenerating,
                context = context,
                scope = scope,
                repository = repository,
                historyManager = historyManager,
                generationState = generationState,
                onGenerationStateChange = { generationState = it },
                mediaManager = mediaManager,
                selectedCategory = selectedCategory,
                onCategorySelect = { selectedCategory = it },
                selectedPackage = selectedPackage,
                onPackageSelect = { selectedPackage = it },
                openImagePicker = { openImagePicker = it },
                productImageUri = productImageUri,
                onProductImageUriChange = { productImageUri = it },
                outputCount = outputCount,
                onOutputCountChange = { outputCount = it },
                creativeDirection = creativeDirection,
                onCreativeDirectionChange = { creativeDirection = it },
                includeModelInShot = includeModelInShot,
                onIncludeModelInShotChange = { includeModelInShot = it },
                showModelSheet = { showModelSheet = it },
                selectedVidlyModel = selectedVidlyModel,
                selectedQuality = selectedQuality,
                estimatedCost = estimatedCost
            )
        }

        // --- 🤖 Vidly Model Selector Bottom Sheet ---
        if (showModelSheet) {
            // The sheet is composed only while the flag is true, and both dismissal and a model
            // choice clear it.
            ModalBottomSheet(
                onDismissRequest = { showModelSheet = false },
                containerColor = CardBg
            ) {
                // Picking a model stores it and closes the sheet in the same callback.
                ProductScreenModelSheet(
                    selectedVidlyModel = selectedVidlyModel,
                    onModelSelect = { model ->
                        selectedVidlyModel = model
                        showModelSheet = false
                    }
                )
            }
        }

        // --- 📸 Unified MediaPicker ---
        MediaPicker(
            type = "image",
            isOpen = openImagePicker,
            onMediaSelected = { uri ->
                productImageUri = uri
                openImagePicker = false 
            }
        )
    }
}
