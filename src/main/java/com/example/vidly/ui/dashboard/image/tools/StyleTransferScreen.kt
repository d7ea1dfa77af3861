package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

@Composable
fun StyleTransferScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one repository and one set of managers across recompositions, instead of
    // building new ones on every redraw.
    val generationRepository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }

    // --- State Variables ---
    var generationState by remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    var promptText by remember { mutableStateOf("") }
    var selectedCategory by remember { mutableStateOf("همه") }
    
    // State fields for Style Transfer
    var image1Uri by remember { mutableStateOf<String?>(null) }
    var image2Uri by remember { mutableStateOf<String?>(null) }
    var image3Uri by remember { mutableStateOf<String?>(null) }
    var activeSlotForPicker by remember { mutableStateOf<Int?>(null) }
    var showImagePicker by remember { mutableStateOf(false) }

    // Face options
    var selectedFaceUri by remember { mutableStateOf<String?>(null) }
    var showFaceUploadPicker by remember { mutableStateOf(false) }

    // Bottom Sheets
    var showModelSheet by remember { mutableStateOf(false) }
    var showRatioSheet by remember { mutableStateOf(false) }
    var showFaceSheet by remember { mutableStateOf(false) }

    val vidlyModels = remember {
        listOf(
            VidlyModelOption("vidly-1", "ویدلی ۱ (Vidly 1)", "مناسب فارسی", 12),
            VidlyModelOption("vidly-1-pro", "ویدلی ۱ پرو (Vidly 1 Pro)", "بهترین مدل عکس", 18),
            VidlyModelOption("vidly-2", "ویدلی ۲ (Vidly 2)", "سریع", 8),
            VidlyModelOption("vidly-2-pro", "ویدلی ۲ پرو (Vidly 2 Pro)", "کیفیت بالا", 10)
        )
    }

    val aspectRatios = remember {
        listOf("9:16" to "عمودی موبایل (9:16)", "1:1" to "مربع (1:1)", "16:9" to "افقی واید (16:9)", "3:4" to "عمودی (3:4)", "4:3" to "افقی کلاسیک (4:3)")
    }

    val stylesList = remember {
        listOf("واقع‌گرایانه", "پرتره", "انیمه", "تصویرسازی", "سه‌بعدی", "محصول", "معماری", "لوگو")
    }

    // --- Popular Prompts ---
    val popularPrompts = remember {
        listOf(
            PopularPrompt("تغییر پس‌زمینه", "تغییر پس‌زمینه", "تغییر پس‌زمینه تصویر به محیط استودیویی مدرن با نورپردازی گرم"),
            PopularPrompt("عکس‌های محصول", "عکس‌های محصول", "عکاسی تبلیغاتی محصول با انعکاس روی سطح صیقلی سیاه و نور آتلیه‌ای"),
            PopularPrompt("تبلیغات محصول", "تبلیغات محصول", "تبلیغات شاداب محصول در ساحل آفتابی تابستانی با موج‌های دریا"),
            PopularPrompt("بازسازی عکس", "بازسازی عکس", "بازسازی و شفاف‌سازی کامل عکس پرتره قدیمی با حفظ هویت چهره"),
            PopularPrompt("تغییر استایل", "تغییر استایل", "تبدیل عکس به نقاشی آبرنگ کلاسیک و سبک هنری روی بوم"),
            PopularPrompt("مینی‌ورلد سه‌بعدی", "مینی‌ورلد سه‌بعدی", "تبدیل عکس به ماکت مینیاتوری و مینی‌ورلد سه‌بعدی شگفت‌انگیز")
        )
    }

    // Recomputed only when the category changes. The default category string returns every prompt;
    // any other value keeps prompts whose category matches it exactly.
    val filteredPrompts = remember(selectedCategory) {
        if (selectedCategory == "همه") popularPrompts
        else popularPrompts.filter { it.category == selectedCategory }
    }

    // Selection Configuration States
    var selectedModel by remember { mutableStateOf(vidlyModels[0]) }
    // Holds the whole (ratio value, label) pair, so the label shown and the value chosen come from
    // the same entry.
    var selectedRatio by remember { mutableStateOf(aspectRatios[0]) }
    var selectedQuality by remember { mutableStateOf("2K") }
    var selectedStyle by remember { mutableStateOf("واقع‌گرایانه") }
    var versionCount by remember { mutableStateOf(1) }

    // Counts the filled slots, from 0 to 3. It is rebuilt only when one of the three URIs changes.
    val imageCount = remember(image1Uri, image2Uri, image3Uri) {
        listOf(image1Uri, image2Uri, image3Uri).count { it != null }
    }

    // Only the exact string "4K" adds 4 credits per version, and any other quality adds nothing.
    // Example: vidly-1-pro (18) at 4K with 2 versions costs (18 + 4) * 2 = 44. The defaults
    // (vidly-1, 2K, 1 version) cost 12.
    val creditCost = remember(selectedModel, selectedQuality, versionCount) {
        val base = selectedModel.baseCredit
        val qualityAdd = if (selectedQuality == "4K") 4 else 0
        (base + qualityAdd) * versionCount
    }

    // Derived on every recomposition from the current state, so it is never stale after
    // generationState changes.
    val isGenerating = generationState is GenerationState.GENERATING

    // Everything inside, including the bottom sheets and pickers, is laid out right-to-left. Start
    // and End are therefore mirrored on screen.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout(
            title = "عکس به عکس",
            showBackButton = true,
            currentRoute = "style_lab",
            onBackClick = { navController.popBackStack() },
            onNavigateBottom = { route -> navController.navigate(route) }
        ) {
            styleTransferContent(
                filteredPrompts,
                context,
                stylesList,
                isGenerating,
                scope,
                generationRepository,
                historyManager,
                generationState,
                mediaManager,
                selectedCategory,
                promptText,
                imageCount,
                image1Uri,
                activeSlotForPicker,
                showImagePicker,
                image2Uri,
                image3Uri,
                selectedFaceUri,
                showFaceSheet,
                selectedStyle,
                showModelSheet,
                selectedModel,
                showRatioSheet,
                selectedRatio,
                selectedQuality,
                versionCount,
                creditCost
            )
        }

        // --- Bottom Sheets ---
        if (showModelSheet) {
            // Each sheet exists only while its flag is true. A dismiss clears the flag, which
            // removes the sheet from composition.
            ModalBottomSheet(
                onDismissRequest = { showModelSheet = false },
                containerColor = CardBg
            ) {
                // The flag is passed as a lambda, so the sheet reads its current value at call
                // time rather than a snapshot.
                modelSheetContent(vidlyModels, selectedModel, showModelSheetProvider = { showModelSheet })
            }
        }

        if (showRatioSheet) {
            ModalBottomSheet(
                onDismissRequest = { showRatioSheet = false },
                containerColor = CardBg
            ) {
                ratioSheetContent(aspectRatios, selectedRatio, showRatioSheetProvider = { showRatioSheet })
            }
        }

        if (showFaceSheet) {
            ModalBottomSheet(
                onDismissRequest = { showFaceSheet = false },
                containerColor = CardBg
            ) {
                // Uploading does not close this sheet. It only raises the face picker flag.
                faceSheetContent(
                    onFaceUploadClick = { 
                        showFaceUploadPicker = true
                    },
                    showFaceSheetProvider = { showFaceSheet },
                    selectedFaceUriProvider = { selectedFaceUri }
                )
            }
        }

        // Custom Image Media Pickers
        MediaPicker(
            type = "image",
            isOpen = showImagePicker,
            onResult = { pickedUri ->
                when (activeSlotForPicker) {
                    1 -> image1Uri = pickedUri
                    2 -> image2Uri = pickedUri
                    3 -> image3Uri = pickedUri
                }
                showImagePicker = false
            }
        )

        // This is a separate picker for the face image, so a face pick never lands in an input
        // slot. Each result replaces the previous face URI.
        MediaPicker(
            type = "image",
            isOpen = showFaceUploadPicker,
            onResult = { pickedUri ->
                selectedFaceUri = pickedUri
                showFaceUploadPicker = false
            }
        )
    }
}

@Composable
private fun ImageInputSlot(
    title: String,
    subtitle: String,
    uri: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onClear: () -> Unit
) {
    // The whole card is clickable, and the clear button inside it handles its own taps separately.
    Card(
        modifier = modifier
            .height(110.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg),
        border = CardDefaults.outlinedCardBorder().copy(brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange)))
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A null URI shows the empty placeholder. Any non-null URI is handed to the image
            // loader and gets a clear button.
            if (uri != null) {
                AsyncImage(
                    model = uri,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Under the right-to-left layout set by the caller, TopEnd puts this button at the
                // visual top-left.
                IconButton(
                    onClick = onClear,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(22.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                ) {
                    Icon(Icons.Default.Close, contentDescription = "حذف", tint = Color.White, modifier = Modifier.size(14.dp))
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(Icons.Default.AddPhotoAlternate, contentDescription = null, tint = PrimaryOrange, modifier = Modifier.size(24.dp))
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(title, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Text(subtitle, color = Color.Gray, fontSize = 9.sp)
                }
            }
        }
    }
}

private val Background = Color(0xFF090317)
private val CardBg = Color(0xFF160B28)
private val VidlyPurple = Color(0xFF7038FF)
private val PrimaryOrange = Color(0xFFF59E0B)
private val DarkChipBg = Color(0xFF22133B)
