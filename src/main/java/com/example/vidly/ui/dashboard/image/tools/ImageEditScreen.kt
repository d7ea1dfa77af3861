/*
 * Builds the image-editing screen. It creates its state holders and service objects with remember,
 * then passes them to ImageEditScreenBody inside MainLayout, under a right-to-left layout
 * direction. The body reads and writes the same MutableState objects, so edits there recompose
 * this function as well. Two overlays hang off that state: a model bottom sheet shown while
 * showModelSelection is true, and a MediaPicker that writes the chosen URI into inputImageUri.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.ai.VidlyAiProvider
import com.example.vidly.core.generation.GenerationQuality
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.GenerationType
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageEditScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember without keys builds these objects once when the screen enters composition and
    // reuses them on every recomposition. They are not restored after a configuration change
    // because this is not rememberSaveable.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }
    val generationState = remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }

    // Advanced Editing Parameter States
    val editPrompt = remember { mutableStateOf("") }
    // This starting value is the same string that filteredPresets treats as the unfiltered case,
    // so the screen opens with every preset listed.
    val selectedEditCategory = remember { mutableStateOf("همه") }
    val inputImageUri = remember { mutableStateOf<String?>(null) }
    val showPremiumPicker = remember { mutableStateOf(false) }
    val selectedFormat = remember { mutableStateOf("PNG") }
    val selectedAspectRatio = remember { mutableStateOf("خودکار") }
    val selectedVidlyModel = remember { mutableStateOf("ویدلی ۱ (Vidly 1)") }
    val showModelSelection = remember { mutableStateOf(false) }

    // Standard Advanced Premium Editor Presets in Persian
    val premiumEditPresets = remember {
        // Filtering compares each item's category with the selected string by exact equality, so a
        // category must match one of these entries character for character.
        listOf(
            PopularPromptItem("تغییر پس‌زمینه", "تغییر پس‌زمینه", "پس‌زمینه را به یک منظره غروب آفتاب با نور گرم تغییر بده"),
            PopularPromptItem("عکس‌های محصول", "عکس‌های محصول", "قرار دادن محصول روی پایه سنگ مرمر با نور نرم آتلیه‌ای"),
            PopularPromptItem("تبلیغات محصول", "تبلیغات محصول", "تبلیغات شاداب محصول در فضای پاستلی با قطرات آب"),
            PopularPromptItem("بازسازی عکس", "بازسازی عکس", "بازسازی و شفاف‌سازی چهره و لباس در عکس با جزئیات HD"),
            PopularPromptItem("تغییر استایل", "تغییر استایل", "تبدیل استایل تصویر به نقاشی آبرنگ کلاسیک"),
            PopularPromptItem("مینی‌ورلد سه‌بعدی", "مینی‌ورلد سه‌بعدی", "تبدیل صحنه به ماکت مینیاتوری سه‌بعدی")
        )
    }

    val aspectRatiosList = remember {
        listOf("خودکار", "9:16", "1:1", "16:9", "3:4", "4:3")
    }

    // Keyed on the selected category, so the list is recomputed only when that value changes. Any
    // value other than the unfiltered sentinel keeps only exact matches, and an unmatched value
    // gives an empty list.
    val filteredPresets = remember(selectedEditCategory.value) {
        if (selectedEditCategory.value != "همه") {
            premiumEditPresets.filter { it.category == selectedEditCategory.value }
        } else {
            premiumEditPresets
        }
    }

    // Reading generationState.value here subscribes this function to generation updates.
    // isGenerating is therefore recomputed and passed down again whenever the state changes.
    val isGenerating = generationState.value is GenerationState.GENERATING

    // Forcefully inject Right-to-Left layout direction
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The back lambda pops the navigation stack, and the route lambda passes any route
        // straight to navigate. The body call returns a composable, and the trailing () invokes it
        // inside this slot. The credit cost is recomputed on every recomposition.
        MainLayout(
            "تغییر عکس",
            true,
            "image_edit",
            { navController.popBackStack() },
            { route -> navController.navigate(route) }
        ) {
            // State is hoisted here and shared with the body, which reads and writes it.
            ImageEditScreenBody(
                filteredPresets, context, isGenerating, scope, repository, historyManager, inputImageUri,
                editPrompt, generationState, mediaManager, selectedEditCategory, showPremiumPicker,
                aspectRatiosList, selectedAspectRatio, selectedFormat, showModelSelection, selectedVidlyModel,
                // the charge for generateEditedImage's IMAGE_EDIT request at PRO quality
                CreditCostManager().calculate(GenerationType.IMAGE_EDIT, GenerationQuality.PRO)
            )()
        }

        // The sheet exists only while the flag is true. Dismissing it sets the flag to false,
        // which removes the sheet on the next recomposition.
        if (showModelSelection.value) {
            ModalBottomSheet(
                onDismissRequest = { showModelSelection.value = false },
                containerColor = CardBg
            ) {
                // with makes the sheet-content object the receiver so Content is called on it. It
                // receives the same model and visibility states that this screen holds.
                with(ImageEditModelSheetContent(selectedVidlyModel, showModelSelection)) { Content() }
            }
        }

        // This is always composed, and `open` launches it. The flag is cleared on the result,
        // which also stores the picked URI.
        MediaPicker("image", showPremiumPicker.value) { uri ->
            inputImageUri.value = uri
            // Resetting the flag after a result lets a later action set it to true again and
            // reopen the picker.
            showPremiumPicker.value = false
        }
    }
}

/**
 * Renders a step marker: a rounded badge holding the step number, followed by a title over a
 * smaller gray subtitle.
 */
@Composable
internal fun StepIndicatorItem(stepNumber: String, title: String, subtitle: String, isActive: Boolean) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When active, the badge is orange with black text. When inactive, it is translucent
        // purple with white text.
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = if (isActive) PrimaryOrange else VidlyPurple.copy(alpha = 0.3f)
        ) {
            Text(
                text = stepNumber,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = if (isActive) Color.Black else Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Under the right-to-left direction set above, Start places the badge on the right, with
        // the text column to its left.
        Spacer(modifier = Modifier.width(6.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(text = subtitle, color = Color.Gray, fontSize = 9.sp)
        }
    }
}
