/*
 * Builds the video edit screen. VideoEditScreen keeps every input in remembered Compose state: the
 * prompt, three reference image slots, a reference video, the model, duration, resolution, ratio,
 * output path and generation state. It derives a reference image count and a credit estimate from
 * that state and passes all of it to VideoEditScreenContent inside MainLayout, under a
 * right-to-left layout direction. Two MediaPicker instances sit next to the layout, and the image
 * picker routes its result through activeUploadTarget, so that target must be set before the
 * picker opens. ReferenceImageSlot draws one image slot, either as a cropped preview with a clear
 * button or as an empty placeholder.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

@Composable
fun VideoEditScreen(
    navController: NavController
) {
    // The context is captured once here and used to build the repository and history manager, and
    // it is also handed down to the content.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // بک‌اند هسته ژنراتور یکپارچه ویدیو
    val videoRepository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    // Generation starts as IDLE, and isGenerating below is read from whichever state is stored
    // here.
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }

    // ==========================================================
    // استیت‌های ورودی
    // ==========================================================
    val inputPrompt = remember { mutableStateOf("") }

    // Each slot is independent, and a null value means the slot is empty; the image picker
    // callback fills a slot by its number in activeUploadTarget.
    val referenceImage1 = remember { mutableStateOf<String?>(null) }
    val referenceImage2 = remember { mutableStateOf<String?>(null) }
    val referenceImage3 = remember { mutableStateOf<String?>(null) }

    val referenceVideo = remember { mutableStateOf<String?>(null) } // ویدیوی ورودی اصلی برای Video Edit
    // This holds the slot number 1, 2 or 3 for the next picked image; with null or any other value
    // the picker closes without storing the path.
    val activeUploadTarget = remember { mutableStateOf<Int?>(null) }

    // کنترل باز/بسته شدن انتخابگر رسانه
    val showImagePicker = remember { mutableStateOf(false) }
    // This flag and showImagePicker are read directly as the visibility flags of the two
    // MediaPicker calls at the end.
    val showVideoPicker = remember { mutableStateOf(false) }

    // مدل‌های قابل انتخاب
    val availableModels = remember {
        // The list is built once, and its order matters because the first entry becomes the
        // default selection.
        listOf(
            VidlyOmniModelOption(
                "vidly-video-1",
                "ویدلی ویدیو ۱ (Vidly Video 1)",
                "مناسب فارسی",
                16
            ),
            VidlyOmniModelOption(
                "vidly-video-1-pro",
                "ویدلی ویدیو ۱ پرو (Vidly Video 1 Pro)",
                "کیفیت بالا",
                24
            )
        )
    }
    // The selection starts at the first option, "vidly-video-1", and holds the option object
    // itself, so its id is read later for the cost.
    val selectedModel = remember { mutableStateOf(availableModels[0]) }

    // مقادیر آپشن‌ها
    val selectedDuration = remember { mutableStateOf("8s") }

    // Resolution is stored as a label string and passed to the cost calculation exactly as
    // written.
    val selectedResolution = remember { mutableStateOf("720p") }

    val selectedRatio = remember { mutableStateOf("9:16") }

    // This stays null until something writes an output path; it is passed down as mutable state so
    // the content can set it.
    val outputVideoFile = remember { mutableStateOf<String?>(null) }
    // No remember is needed here because the value is read fresh from generationState on every
    // recomposition.
    val isGenerating = generationState.value is GenerationState.GENERATING

    // تعداد تصاویر مرجع انتخاب‌شده
    val activeImagesCount = remember(referenceImage1.value, referenceImage2.value, referenceImage3.value) {
        // Counts non-null slots; for example, with slots 1 and 3 set and slot 2 empty the count is
        // 2.
        listOf(referenceImage1.value, referenceImage2.value, referenceImage3.value).count { it != null }
    }

    // =====================================================================
    // محاسبه هزینه تخمینی کردیت
    // =====================================================================
    val creditCostManager = remember { CreditCostManager() }
    // Strips every "s" and parses the rest, so "8s" gives 8 and "12s" gives 12, while any text
    // that does not parse falls back to 8.
    val activeSecondsAmount = selectedDuration.value.replace("s", "").toIntOrNull() ?: 8

    // The cost is recomputed only when the model, resolution or duration changes; the seconds
    // value needs no key of its own because it comes from duration, and the ratio and reference
    // images do not affect the estimate.
    val estimatedCost = remember(selectedModel.value, selectedResolution.value, selectedDuration.value) {
        creditCostManager.calculateVideoCost(
            selectedModel.value.id,
            selectedResolution.value,
            activeSecondsAmount
        )
    }

    // ================= چیدمان راست‌به‌چپ =================
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The layout gets a title, a true flag, the route key "video_edit", a back action that
        // pops the navigation stack and a callback that navigates to any route it receives.
        MainLayout(
            "تغییر ویدیو",
            true,
            "video_edit",
            { navController.popBackStack() },
            { route -> navController.navigate(route) }
        ) {
            // This call returns a composable lambda that is invoked at once, so the content
            // renders inside MainLayout's slot; the state is passed as MutableState objects, so
            // the content can both read and write them.
            VideoEditScreenContent(
                isGenerating,
                activeImagesCount,
                context,
                coroutineScope,
                videoRepository,
                historyManager,
                inputPrompt,
                referenceVideo,
                outputVideoFile,
                navController,
                availableModels,
                selectedModel,
                referenceImage1,
                activeUploadTarget,
                showImagePicker,
                referenceImage2,
                referenceImage3,
                showVideoPicker,
                selectedDuration,
                selectedResolution,
                selectedRatio,
                generationState,
                estimatedCost
            ).invoke()
        }

        // ============================================================
        // انتخاب تصویر برای اسلات فعال (۱ تا ۳)
        // ============================================================
        MediaPicker(
            "image",
            showImagePicker.value,
            { path ->
                when (activeUploadTarget.value) {
                    // The path goes only into the slot whose number was chosen before the picker
                    // opened.
                    1 -> referenceImage1.value = path
                    2 -> referenceImage2.value = path
                    3 -> referenceImage3.value = path
                }
                // The picker is closed after every pick, even when no slot matched and the path
                // was discarded.
                showImagePicker.value = false
            }
        )

        // ============================================================
        // انتخاب ویدیوی مرجع
        // ============================================================
        MediaPicker(
            "video",
            showVideoPicker.value,
            { path ->
                referenceVideo.value = path
                // Picking a video replaces any earlier reference video and closes the video
                // picker.
                showVideoPicker.value = false
            }
        )
    }
}

/**
 * Draws one reference image slot whose width comes from the caller's modifier; tapping the card
 * calls onClick, and the clear button, shown only when uri is set, calls onClear.
 */
@Composable
internal fun ReferenceImageSlot(
    title: String,
    uri: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onClear: () -> Unit
) {
    // The card has a fixed height of 90.dp, and the whole card is clickable, filled or empty, so a
    // filled slot can be tapped to pick again.
    Card(
        modifier = modifier
            .height(90.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg),
        border = CardDefaults.outlinedCardBorder().copy(
            brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange))
        )
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A non-null uri selects the preview branch; null shows the add-photo placeholder with
            // the title.
            if (uri != null) {
                // Crop scaling fills the whole card, so images with other aspect ratios are
                // trimmed rather than letterboxed.
                AsyncImage(
                    model = uri,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // TopEnd follows the layout direction, so under the right-to-left provider this
                // button appears at the top left of the card.
                IconButton(
                    onClick = onClear,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(22.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp)),
                    content = `ComposableSingletons$VideoEditScreenKt`.closeIcon
                )
            } else {
                // The placeholder column is centered in both directions, with 6.dp of padding
                // around the icon and title.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(6.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Default.AddPhotoAlternate,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = PrimaryOrange
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
