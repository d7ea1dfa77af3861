/*
 * Builds a product-video form screen whose state all lives in remembered MutableState holders:
 * four optional image slots, the chosen template and motion style, avatar, duration, ratio, audio
 * flag, model label and generation state. The holders themselves, not their values, are passed to
 * ProductVideoContent, which can therefore change them. Everything renders inside MainLayout under
 * a forced right-to-left layout direction. One shared MediaPicker serves all four slots: its
 * callback writes the picked URI into whichever slot activeUploadSlot names, so that slot number
 * must be set before the picker returns. ProductSlotItem draws one slot card: the image with a
 * clear button when a URI exists, and a placeholder otherwise.
 */
package com.example.vidly.ui.dashboard.video.tools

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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
fun ProductVideoScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps a single repository and provider for as long as this screen stays in the
    // composition, instead of building new ones on every recomposition.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    
    // مدیریت تاریخچه
    val historyManager = remember { HistoryManager(context) }

    // Starts as IDLE; isGenerating below is derived from this holder on every recomposition.
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    val generatedVideoPath = remember { mutableStateOf<String?>(null) }

    // چهار اسلات تصویر محصول
    val img1 = remember { mutableStateOf<String?>(null) }
    val img2 = remember { mutableStateOf<String?>(null) }
    val img3 = remember { mutableStateOf<String?>(null) }
    val img4 = remember { mutableStateOf<String?>(null) }
    // Holds 1 to 4 for the slot that the next picked image fills. With null or any other number,
    // the picker callback stores nothing but still closes the picker.
    val activeUploadSlot = remember { mutableStateOf<Int?>(null) }
    val isPickerOpen = remember { mutableStateOf(false) }

    // الگوهای محصول
    val products = remember {
        listOf(
            ProductVideoTemplate("honest_review", "ریویو صادقانه", "۵ث • بی‌صدا • ویدیوی ریویو طبیعی محصول با آواتار"),
            ProductVideoTemplate("fridge_moment", "لحظه یخچال", "کشوی یخچال باز می‌شود و نوشیدنی برداشته می‌شود"),
            ProductVideoTemplate("mirror_pro", "پرو آینه‌ای", "تست لباس و استایل جلوی آینه استودیویی"),
            ProductVideoTemplate("jewelry_pro", "پرو زیورآلات", "نمایش نزدیک زیورآلات، طلا و ساعت لوکس"),
            ProductVideoTemplate("shoes_pro", "پرو کفش", "نمایش حرکت کفش و استایل پا روی پلتفرم"),
            ProductVideoTemplate("makeup_table", "میز آرایش", "تست لوازم آرایشی و زیبایی جلوی آینه"),
            ProductVideoTemplate("home_decor", "دکور خانه", "چیدمان و نمایش لوازم دکوراسیون در خانه")
        )
    }
    // Defaults to the first template. Because products is remembered, this default points to the
    // same instance that stays in the list.
    val selectedTemplate = remember { mutableStateOf(products[0]) }

    // الگوهای حرکت
    val motionStyles = remember {
        listOf(
            MotionStyleOption("first_sip", "اولین جرعه", "اولین جرعه با واکنش واقعی و لبخند"),
            MotionStyleOption("cafe_table", "میز کافه", "نشسته پشت میز کافه و تست طعم"),
            MotionStyleOption("warm_day", "روز گرم", "هوای گرم و نوشیدن یک جرعه خنک"),
            MotionStyleOption("from_fridge", "از یخچال", "کشوی یخچال باز می‌شود و نوشیدنی برداشته می‌شود"),
            MotionStyleOption("friend_recommended", "دوست معرفی کرد", "انگار دوستش این نوشیدنی را پیشنهاد داده"),
            MotionStyleOption("sudden_throw", "پرتاب ناگهانی", "نوشیدنی ناگهان به سمت صورت می‌آید و در فریم بعد در دست است")
        )
    }
    val selectedMotionStyle = remember { mutableStateOf(motionStyles[0]) }

    // تنظیمات پیشرفته و آواتار
    val selectedAvatar = remember { mutableStateOf("سارا") }

    // Duration is kept as text and parsed only when the cost is computed.
    val selectedDuration = remember { mutableStateOf("5") }

    val selectedRatio = remember { mutableStateOf("9:16") } // پیش‌فرض عمودی
    val withAudio = remember { mutableStateOf(false) }
    // This label is for display only; the cost estimate below uses a fixed server model id
    // whatever this holds.
    val selectedVidlyModel = remember {
        mutableStateOf("ویدلی ویدیو ۱ پرو (Vidly Video 1 Pro)")
    }

    // Counts non-null slots and is recomputed only when a slot value changes. For example, img1
    // and img3 set with img2 and img4 empty gives 2.
    val uploadedCount = remember(img1.value, img2.value, img3.value, img4.value) {
        listOf(img1.value, img2.value, img3.value, img4.value).count { it != null }
    }

    // محاسبه هزینه اعتبار (Credits) بر اساس مدت ویدیو
    val creditCostManager = remember { CreditCostManager() }
    // Keyed only on selectedDuration, so changing the ratio, audio or model label leaves the
    // estimate unchanged. Model and resolution are fixed at "vidly-video-1-pro" and "720p".
    val estimatedCost = remember(selectedDuration.value) {
        val serverModel = "vidly-video-1-pro"
        val serverRes = "720p"
        // Text that does not parse, such as an empty string, falls back to 8 seconds rather than
        // the default 5. For example, "5" gives 5.
        val durVal = selectedDuration.value.toIntOrNull() ?: 8
        creditCostManager.calculateVideoCost(serverModel, serverRes, durVal)
    }

    // True only while the state is GENERATING; every other state, including IDLE, gives false.
    val isGenerating = generationState.value is GenerationState.GENERATING

    // اجبار اجرای کل محتوای تولید محصول در چیدمان راست‌به‌چپ (RTL)
    androidx.compose.runtime.CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Rtl
    ) {

        // Arguments are positional: the first lambda pops the back stack and the second navigates
        // to the route string it receives.
        MainLayout(
            "استودیو ویدیو محصول",
            true,
            "product_video",
            { navController.popBackStack() },
            { navController.navigate(it) }
        ) {
            ProductVideoContent(
                products = products,
                isGenerating = isGenerating,
                context = context,
                scope = scope,
                repository = repository,
                historyManager = historyManager,
                generatedVideoPath = generatedVideoPath,
                navController = navController,
                selectedTemplate = selectedTemplate,
                uploadedCount = uploadedCount,
                img1 = img1,
                activeUploadSlot = activeUploadSlot,
                isPickerOpen = isPickerOpen,
                img2 = img2,
                img3 = img3,
                img4 = img4,
                selectedAvatar = selectedAvatar,
                motionStyles = motionStyles,
                selectedMotionStyle = selectedMotionStyle,
                selectedVidlyModel = selectedVidlyModel,
                selectedDuration = selectedDuration,
                selectedRatio = selectedRatio,
                withAudio = withAudio,
                generationState = generationState,
                estimatedCost = estimatedCost
            )
        }

        // Stays in the composition for the whole screen, and isPickerOpen.value controls whether
        // it is open. It is a sibling of MainLayout inside the same right-to-left provider.
        MediaPicker(
            "image",
            isPickerOpen.value,
            { uri ->
                when (activeUploadSlot.value) {
                    // Slot numbers map one-to-one onto the four holders. A second pick for the
                    // same slot replaces the earlier URI.
                    1 -> img1.value = uri
                    2 -> img2.value = uri
                    3 -> img3.value = uri
                    4 -> img4.value = uri
                }
                // Runs after the when for every result, matched slot or not, so the picker never
                // stays open after a pick.
                isPickerOpen.value = false
            }
        )

    }
}

/**
 * Draws one slot card at a fixed 95dp height. Tapping anywhere on the card calls onClick, and the
 * card border is drawn with a purple-to-orange gradient brush.
 */
@Composable
internal fun ProductSlotItem(
    title: String,
    uri: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onClear: () -> Unit
) {
    Card(
        modifier = modifier
            .height(95.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg),
        border = androidx.compose.material3.CardDefaults.outlinedCardBorder().copy(
            brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange))
        )
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A non-null URI shows the image cropped to fill the card, with a small clear button
            // that calls onClear. Under right-to-left direction, TopEnd places that button at the
            // top-left corner.
            if (uri != null) {
                AsyncImage(
                    model = uri,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // دکمه حذف کوچک
                IconButton(
                    onClick = onClear,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(4.dp)
                        .size(22.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp)),
                    content = ClearIcon
                )
            } else {
                // An empty slot shows an add-photo icon with the title centred under it.
                Column(
                    modifier = Modifier.fillMaxSize().padding(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.AddPhotoAlternate,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = PrimaryOrange
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // maxLines = 1 keeps a long title from growing the fixed-height card.
                    Text(text = title, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
        }
    }
}
