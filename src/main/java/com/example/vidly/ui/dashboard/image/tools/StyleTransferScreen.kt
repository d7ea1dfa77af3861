/*
 * Builds the image-to-image screen in Compose, where up to three photos, an optional face, a
 * prompt and generation settings are turned into one request. StyleTransferScreen keeps every
 * value in remembered MutableState, works out the filled-slot count and the credit cost, and hands
 * the states to styleTransferContent. That form writes to the states directly and starts
 * generateStyleTransfer on the screen's coroutine scope after setting GENERATING. Bottom sheets
 * and two MediaPickers open and close through boolean flags. The photo picker writes into the slot
 * named by activeSlotForPicker, so the slot number has to be set before the picker flag is raised;
 * ImageInputSlot draws one slot card.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.MutableState
import com.example.vidly.core.ui.UiMessageManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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

/**
 * Every value is held with plain remember rather than rememberSaveable, so the whole form resets
 * when the screen leaves composition or the activity is recreated.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StyleTransferScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These objects are created once, when the screen enters composition, and have no remember
    // keys, so a later change of context does not recreate them.
    val generationRepository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }

    // --- State Variables ---
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    val promptText = remember { mutableStateOf("") }
    // The starting value is the same literal that filteredPrompts checks for to mean "no filter",
    // so the two strings must stay identical.
    val selectedCategory = remember { mutableStateOf("همه") }
    
    // State fields for Style Transfer
    val image1Uri = remember { mutableStateOf<String?>(null) }
    val image2Uri = remember { mutableStateOf<String?>(null) }
    val image3Uri = remember { mutableStateOf<String?>(null) }
    // Holds 1, 2 or 3 for the slot that the photo picker fills. With null or any other value, a
    // picked photo is dropped, but the picker still closes.
    val activeSlotForPicker = remember { mutableStateOf<Int?>(null) }
    val showImagePicker = remember { mutableStateOf(false) }

    // Face options
    val selectedFaceUri = remember { mutableStateOf<String?>(null) }
    val showFaceUploadPicker = remember { mutableStateOf(false) }

    // Bottom Sheets
    val showModelSheet = remember { mutableStateOf(false) }
    val showRatioSheet = remember { mutableStateOf(false) }
    val showFaceSheet = remember { mutableStateOf(false) }

    // Entry 0 is the default model, and each entry's base credit feeds creditCost.
    val vidlyModels = remember {
        listOf(
            VidlyModelOption("vidly-1", "ویدلی ۱ (Vidly 1)", "مناسب فارسی", 12),
            VidlyModelOption("vidly-1-pro", "ویدلی ۱ پرو (Vidly 1 Pro)", "بهترین مدل عکس", 18),
            VidlyModelOption("vidly-2", "ویدلی ۲ (Vidly 2)", "سریع", 8),
            VidlyModelOption("vidly-2-pro", "ویدلی ۲ پرو (Vidly 2 Pro)", "کیفیت بالا", 10)
        )
    }

    // Each pair is the ratio value sent to generation, then the label shown on the chip. Entry 0
    // is the default.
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

    // This is recomputed only when the category changes. Each entry's first two arguments are
    // equal and differ from every other entry, so any category other than the all label leaves
    // exactly one prompt.
    val filteredPrompts = remember(selectedCategory.value) {
        if (selectedCategory.value == "همه") popularPrompts
        else popularPrompts.filter { it.category == selectedCategory.value }
    }

    // Selection Configuration States
    val selectedModel = remember { mutableStateOf(vidlyModels[0]) }
    val selectedRatio = remember { mutableStateOf(aspectRatios[0]) }
    val selectedQuality = remember { mutableStateOf("2K") }
    val selectedStyle = remember { mutableStateOf("واقع‌گرایانه") }
    val versionCount = remember { mutableStateOf(1) }

    // Counts the filled slots, from 0 to 3, whatever their positions; for example, slots 1 and 3
    // filled gives 2.
    val imageCount = remember(image1Uri.value, image2Uri.value, image3Uri.value) {
        listOf(image1Uri.value, image2Uri.value, image3Uri.value).count { it != null }
    }

    // Cost is (base + 4 when 4K) × versions, and 1K and 2K add nothing. For example, a base of 10
    // at 4K with 3 versions gives (10 + 4) × 3 = 42, while the same model at 2K with 1 version
    // gives 10.
    val creditCost = remember(selectedModel.value, selectedQuality.value, versionCount.value) {
        val base = selectedModel.value.baseCredit
        val qualityAdd = if (selectedQuality.value == "4K") 4 else 0
        (base + qualityAdd) * versionCount.value
    }

    // This is read again on every recomposition. It is used only to disable the button and pick
    // its label while a request runs.
    val isGenerating = generationState.value is GenerationState.GENERATING

    // Forces right-to-left layout for the form and all three sheets whatever the device locale, so
    // Row starts and End alignments fall on the left side.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Arguments are positional: the title, a flag, a route key, a back action that pops the
        // stack and a callback that navigates to the given route.
        MainLayout(
            "عکس به عکس",
            true,
            "style_lab",
            { navController.popBackStack() },
            { route -> navController.navigate(route) }
        ) {
            // The arguments are positional and must follow the parameter order of
            // styleTransferContent exactly. Several neighbours share the MutableState<String?>
            // type, so a swap would still compile.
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
        if (showModelSheet.value) {
            // The sheet exists only while its flag is true, and dismissing it by swipe or scrim
            // clears the flag.
            ModalBottomSheet(
                onDismissRequest = { showModelSheet.value = false },
                containerColor = CardBg
            ) {
                // The sheet gets the flag's state itself and clears it once a model is picked.
                ModelSheetContent(vidlyModels, selectedModel, showModelSheet)
            }
        }

        if (showRatioSheet.value) {
            ModalBottomSheet(
                onDismissRequest = { showRatioSheet.value = false },
                containerColor = CardBg
            ) {
                // The ratio sheet receives the selected ratio state and its own flag, so it can
                // set the ratio and close itself.
                with(AspectRatioSheetContent(aspectRatios, selectedRatio, showRatioSheet)) { Content() }
            }
        }

        // Shown only while showFaceSheet is true. It is opened from the face control inside the
        // form.
        if (showFaceSheet.value) {
            ModalBottomSheet(
                onDismissRequest = { showFaceSheet.value = false },
                containerColor = CardBg
            ) {
                // Choosing a face raises the face picker flag and closes this sheet.
                FaceSheetContent(StyleTransferFaceSheetContent(showFaceUploadPicker, showFaceSheet, selectedFaceUri))
            }
        }

        // Custom Image Media Pickers
        MediaPicker("image", showImagePicker.value) { pickedUri ->
            when (activeSlotForPicker.value) {
                // Slot numbers here match the index + 1 set by each ImageInputSlot click in the
                // form.
                1 -> image1Uri.value = pickedUri
                2 -> image2Uri.value = pickedUri
                3 -> image3Uri.value = pickedUri
            }
            // The flag is cleared whether or not a slot matched, so the picker shows again only
            // after another slot click.
            showImagePicker.value = false
        }

        // A separate picker for the face photo. Its result replaces any earlier face and then
        // closes the picker.
        MediaPicker("image", showFaceUploadPicker.value) { pickedUri ->
            selectedFaceUri.value = pickedUri
            showFaceUploadPicker.value = false
        }
    }
}

/**
 * The style transfer's form: up to three input photos, the prompt with an optional face, popular
 * prompts, style, model, ratio, quality and versions, and the button that sends them all
 * (generateStyleTransfer); the result card on SUCCESS, the reason on FAILED.
 */
@Composable
private fun styleTransferContent(
    filteredPrompts: List<PopularPrompt>,
    context: Context,
    stylesList: List<String>,
    isGenerating: Boolean,
    scope: CoroutineScope,
    generationRepository: GenerationRepository,
    historyManager: HistoryManager,
    generationState: MutableState<GenerationState>,
    mediaManager: VidlyMediaManager,
    selectedCategory: MutableState<String>,
    promptText: MutableState<String>,
    imageCount: Int,
    image1Uri: MutableState<String?>,
    activeSlotForPicker: MutableState<Int?>,
    showImagePicker: MutableState<Boolean>,
    image2Uri: MutableState<String?>,
    image3Uri: MutableState<String?>,
    selectedFaceUri: MutableState<String?>,
    showFaceSheet: MutableState<Boolean>,
    selectedStyle: MutableState<String>,
    showModelSheet: MutableState<Boolean>,
    selectedModel: MutableState<VidlyModelOption>,
    showRatioSheet: MutableState<Boolean>,
    selectedRatio: MutableState<Pair<String, String>>,
    selectedQuality: MutableState<String>,
    versionCount: MutableState<Int>,
    creditCost: Int
) {
    // verticalScroll comes before padding, so the 16 dp inset scrolls with the content instead of
    // staying fixed around it.
    Column(Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("عکس به عکس", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("تا سه عکس و یک چهره را با دستور خود به تصویری تازه تبدیل کنید", color = Color.LightGray, fontSize = 12.sp)
        Spacer(Modifier.height(14.dp))

        // IDLE and GENERATING fall into the else branch and draw nothing here. FAILED passes code
        // 0 with the state's message and shows only the Persian title of the result.
        when (val state = generationState.value) {
            is GenerationState.SUCCESS -> Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
                // The result card gets the saved file built from state.fileUrl, plus the shared
                // generation state.
                with(StyleTransferResultContent(File(state.fileUrl), mediaManager, context, generationState)) { Content() }
            }
            is GenerationState.FAILED -> Text(UiMessageManager.getBilingualError(0, state.message).titleFa, color = Color(0xFFF87171), fontSize = 13.sp)
            else -> {}
        }
        Spacer(Modifier.height(12.dp))

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("عکس‌های ورودی", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            ActiveImagesCountText(imageCount)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Index 0 to 2 becomes slot number 1 to 3, and only the first slot is labelled as the
            // main photo. Clearing a slot sets just that slot to null and leaves gaps as they are.
            listOf(image1Uri, image2Uri, image3Uri).forEachIndexed { index, slot ->
                ImageInputSlot(
                    "عکس ${index + 1}",
                    if (index == 0) "عکس اصلی" else "اختیاری",
                    slot.value,
                    Modifier.weight(1f),
                    onClick = { activeSlotForPicker.value = index + 1; showImagePicker.value = true },
                    onClear = { slot.value = null }
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
            StyleControlsColumn(isGenerating, promptText, selectedFaceUri, showFaceSheet)
        }
        Spacer(Modifier.height(12.dp))

        Text("دستورهای محبوب", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Taken at first composition, while the default category still lists every prompt.
        val allCategories = remember { (listOf("همه") + filteredPrompts.map { it.category }).distinct() }
        // Tapping a category changes selectedCategory, which is the remember key that recomputes
        // filteredPrompts.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(allCategories) { category ->
                FilterChip(selected = selectedCategory.value == category, onClick = { selectedCategory.value = category }, label = { Text(category, fontSize = 11.sp) })
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping a prompt replaces the whole prompt text. A chip shows as selected only while
            // the text equals its prompt exactly, so any edit clears the highlight.
            items(filteredPrompts) { popular ->
                FilterChip(selected = promptText.value == popular.prompt, onClick = { promptText.value = popular.prompt }, label = { Text(popular.title, fontSize = 11.sp) })
            }
        }
        Spacer(Modifier.height(12.dp))

        Text("سبک", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(stylesList) { style ->
                FilterChip(
                    selected = selectedStyle.value == style,
                    onClick = StyleSelectAction(style, selectedStyle),
                    label = { StyleItemLabel(selectedStyle.value == style, style) }
                )
            }
        }
        // These two chips are never drawn as selected; they only open the model and ratio sheets
        // and show the current choice.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = false, onClick = { showModelSheet.value = true }, label = { Text(selectedModel.value.title, fontSize = 11.sp) })
            FilterChip(selected = false, onClick = { showRatioSheet.value = true }, label = { Text(selectedRatio.value.second, fontSize = 11.sp) })
        }
        // Only 4K changes the credit cost; 1K and 2K cost the same.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            listOf("1K", "2K", "4K").forEach { quality ->
                FilterChip(selected = selectedQuality.value == quality, onClick = { selectedQuality.value = quality }, label = { Text(quality) })
            }
        }
        // The version count from 1 to 4 multiplies the whole cost.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("نسخه‌ها:", color = Color.LightGray, fontSize = 12.sp)
            (1..4).forEach { count ->
                FilterChip(selected = versionCount.value == count, onClick = { versionCount.value = count }, label = { Text("$count") })
            }
        }
        Spacer(Modifier.height(20.dp))

        // Non-null slots are collected in slot order and gaps are skipped, so slots 1 and 3 filled
        // send a list of two. With no photo, a toast appears and the state stays unchanged.
        Button(
            onClick = {
                val slots = listOfNotNull(image1Uri.value, image2Uri.value, image3Uri.value)
                if (slots.isEmpty()) {
                    Toast.makeText(context, "لطفاً حداقل یک عکس ورودی انتخاب کنید", Toast.LENGTH_SHORT).show()
                    return@Button
                }
                generationState.value = GenerationState.GENERATING
                scope.launch {
                    // GENERATING is set before launch, so the button disables at once. The call
                    // gets values read at click time, including only the ratio value, which is the
                    // first element of the pair.
                    generateStyleTransfer(
                        generationRepository, historyManager, context, promptText.value, slots, selectedFaceUri.value,
                        selectedModel.value, selectedRatio.value.first, selectedQuality.value, selectedStyle.value,
                        versionCount.value, generationState
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(58.dp),
            enabled = !isGenerating,
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
        ) { with(GenerateButtonLabel(isGenerating, creditCost)) { Label() } }
        Spacer(Modifier.height(30.dp))
    }
}

/**
 * A 110 dp slot card with a purple-to-orange gradient border. A tap anywhere on the card opens the
 * picker for this slot.
 */
@Composable
private fun ImageInputSlot(
    title: String,
    subtitle: String,
    uri: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onClear: () -> Unit
) {
    Card(
        modifier = modifier
            .height(110.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg),
        border = CardDefaults.outlinedCardBorder().copy(brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange)))
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A filled slot shows the photo cropped to fill the card. An empty slot shows the add
            // placeholder.
            if (uri != null) {
                AsyncImage(
                    model = uri,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // TopEnd follows layout direction, so under the forced right-to-left layout the
                // clear button sits at the top left.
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
                // The placeholder puts the icon, title and subtitle in the centre of the empty
                // card.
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
