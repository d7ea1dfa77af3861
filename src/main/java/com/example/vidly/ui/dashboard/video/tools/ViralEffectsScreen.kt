package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.history.GenerationRecord
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.repository.GenerationRepository
import com.example.vidly.core.wallet.CreditCostManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.components.PromptInputBar
import com.example.vidly.ui.components.VidlyImagePickerButton
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.launch

/**
 * Opting in to the experimental Material 3 API is needed because ModalBottomSheet is used below.
 * The screen owns all of its state, and ViralEffectsContent, the bottom sheet and MediaPicker read
 * and change it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ViralEffectsScreen(navController: NavController) {
    // The context is handed to the repository and to the history manager, so both work against the
    // hosting Android context.
    val context = LocalContext.current
    // Generation coroutines run in this scope, which is cancelled when the screen leaves
    // composition, and any running collection stops with it.
    val scope = rememberCoroutineScope()
    // Each of these helpers is built only once, in remember, so recomposition does not create a
    // new repository or manager.
    val repository = remember { GenerationRepository(context, VidlyAiProvider()) }
    val historyManager = remember { HistoryManager(context) }
    val creditCostManager = remember { CreditCostManager() }

    // The current generation state drives the prompt bar's loading flag through isGenerating, and
    // each state the repository emits replaces it.
    var generationState by remember { mutableStateOf<GenerationState>(GenerationState.IDLE) }
    // The search text, category, selected effect and output path are kept as MutableState objects
    // rather than delegated values, because ViralEffectsContent gets the holders themselves and
    // writes back through them.
    val searchQuery = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf("همه") }
    // A non-null effect shows the bottom sheet below, and setting it back to null closes the
    // sheet.
    val selectedEffect = remember { mutableStateOf<ViralEffectTemplate?>(null) }
    val outputVideoPath = remember { mutableStateOf<String?>(null) }
    // The chosen reference image path is read when Generate is pressed, and it is not cleared
    // after a run, so the next sheet opens with the same image.
    var inputImageUri by remember { mutableStateOf<String?>(null) }
    // This flag is true while MediaPicker is open, and the picker's callback sets it back to
    // false.
    var openImagePicker by remember { mutableStateOf(false) }

    val cost = remember { creditCostManager.calculateVideoCost("vidly-video-1", "720p", 8) }

    // The first entry is the catch-all value: when it is selected, the category filter in visible
    // lets every template through.
    val categories = remember { listOf("همه", "ویرال", "ابرقدرت", "ورزشی", "بازی") }
    // This is a fixed catalogue that is remembered once. Its ids are matched in the bottom sheet's
    // resolution mapping, and any id not listed there falls back to 480p. Only cake_reveal sets
    // its own cost and model.
    val effects = remember {
        listOf(
            ViralEffectTemplate(
                id          = "bandari",
                title       = "بندری عروسی",
                description = "وسط عروسی، مهمان‌ها دست می‌زنند و تو بندری می‌رقصی.",
                category    = "ویرال",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "cake_reveal",
                title       = "کیک‌شدن",
                description = "چاقو از وسطش رد می‌شود و معلوم می‌شود از اول کیک بوده.",
                category    = "ویرال",
                isFeatured  = true,
                costOverride = 115,
                modelUsed    = "seedance-2",
                resUsed      = "5"
            ),
            ViralEffectTemplate(
                id          = "winner",
                title       = "برنده مسابقه",
                description = "شب روی فیلم، از کاکپیت بیرون می‌آید و کلاه را آرام برمی‌دارد.",
                category    = "ورزشی",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "assemble",
                title       = "اسمبل سازه",
                description = "مرجع اول اسکلت نیمه‌کاره، مرجع دوم ساختمان تمام‌شده.",
                category    = "ویرال",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "zombie_dance",
                title       = "رقص زامبی",
                description = "شب پساآخرالزمانی، رقص ران‌وی وسط گله زامبی.",
                category    = "ویرال",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "raceway",
                title       = "پیست مسابقه",
                description = "سلفی‌واک روی پیست، ماشین‌ها از کنار رد می‌شوند، مو و لباس در باد.",
                category    = "ورزشی"
            ),
            ViralEffectTemplate(
                id          = "red_carpet",
                title       = "فرش قرمز",
                description = "پخش زنده فرش قرمز کره‌ای، ژست برای عکاس‌ها، جمعیت شارپ.",
                category    = "ویرال",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "action_figure",
                title       = "اکشن فیگور",
                description = "توی جعبه اسباب‌بازی‌ای با شکل خودش است، بعد پلک می‌زند...",
                category    = "بازی",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "thunder_god",
                title       = "خدای رعد",
                description = "صاعقه به او می‌خورد، چشم‌ها روشن می‌شوند و برق دور بدنش می‌پیچد.",
                category    = "ابرقدرت",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "drift",
                title       = "دریفت شبانه",
                description = "توکیو شب، ماشین‌ها دور شخصیت دریفت می‌زنند، حال و هوای فیلم.",
                category    = "ورزشی",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "clone_army",
                title       = "ارتش کلون",
                description = "راه می‌رود و پشت سرش ده‌ها نسخه دقیقا شبیه خودش پیدا می‌شوند.",
                category    = "ابرقدرت"
            ),
            ViralEffectTemplate(
                id          = "baseball",
                title       = "بازی بیسبال",
                description = "نشسته در جایگاه ورزشگاه با پیراهن تیم، مثل یک شات زنده.",
                category    = "ورزشی",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "film_farsi",
                title       = "لوتی فیلمفارسی",
                description = "رنگ‌ورورفته دهه پنجاه، تسبیح می‌چرخانی و دوربین زوم می‌کند.",
                category    = "ویرال",
                isFeatured  = true
            ),
            ViralEffectTemplate(
                id          = "goal_celebration",
                title       = "شادی گل",
                description = "بعد از گل تا کنار زمین می‌دوی، می‌پری، می‌چرخی و ورزشگاه منفجر می‌شود.",
                category    = "ورزشی"
            )
        )
    }

    // The filter is recomputed only when the search text or the category changes, because the
    // effects list never changes. For example, the sports category with an empty query yields the
    // five templates winner, raceway, drift, baseball and goal_celebration.
    val visible = remember(searchQuery.value, selectedCategory.value) {
        // A template passes if its category equals the selection or if the selection is the
        // catch-all entry.
        effects.filter { it.category == selectedCategory.value || selectedCategory.value == "همه" }
            .filter {
                // A blank query matches everything. Otherwise the query must appear in the title
                // or the description, and String.contains here is case-sensitive.
                searchQuery.value.isBlank() ||
                it.title.contains(searchQuery.value) ||
                it.description.contains(searchQuery.value)
            }
    }

    // This value is derived again on every recomposition, so the prompt bar's spinner follows
    // generationState with no separate flag.
    val isGenerating = generationState is GenerationState.GENERATING

    // Everything composed in this block, including the sheet and the picker, reads Rtl from
    // LocalLayoutDirection.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The back lambda pops the back stack, and the route lambda passes MainLayout's route
        // straight to navController.navigate.
        MainLayout(
            "افکت‌های ویرال",
            true,
            "viral_effects",
            { navController.popBackStack() },
            { route -> navController.navigate(route) },
        ) {
            // All screen state stays here; the content reads and writes it through the holders.
            ViralEffectsContent(
                categories         = categories,
                visible            = visible,
                searchQuery        = searchQuery,
                selectedCategory   = selectedCategory,
                outputVideoPath    = outputVideoPath,
                navController      = navController,
                selectedEffect     = selectedEffect
            )
        }

        // Bottom sheet for effect detail + inputs
        selectedEffect.value?.let { effect ->
            ModalBottomSheet(
                onDismissRequest = { selectedEffect.value = null },
                containerColor = CardBg
            ) {
                // Model resolution mappings for Effects
                val specialRes = when (effect.id) {
                    "bandari"         -> "1080p"
                    "cake_reveal"     -> "512p"
                    "winner"          -> "1080p"
                    "assemble"        -> "1080p"
                    "zombie_dance"    -> "1080p"
                    "raceway"         -> "720p"
                    "red_carpet"      -> "720p"
                    "action_figure"   -> "720p"
                    "thunder_god"     -> "1080p"
                    "drift"           -> "1080p"
                    "clone_army"      -> "720p"
                    "baseball"        -> "1080p"
                    "film_farsi"      -> "1080p"
                    "goal_celebration" -> "1080p"
                    else              -> "480p"
                }

                // A positive costOverride wins outright, so cake_reveal costs 115 whatever its
                // mapped resolution is. Otherwise the cost is computed for 8 units from the mapped
                // resolution and a model. For example, raceway maps to 720p, so it gets
                // vidly-video-1 unless modelUsed is set, and bandari maps to 1080p, so it gets
                // seedance-2.
                val finalCost = if (effect.costOverride > 0) effect.costOverride else run {
                    val res = specialRes
                    // Only the 1080p and 512p resolutions default to seedance-2; every other
                    // resolution defaults to vidly-video-1.
                    val defaultModel = if (res == "1080p" || res == "512p") "seedance-2" else "vidly-video-1"
                    // A model set on the template replaces the resolution-based default.
                    val model = effect.modelUsed ?: defaultModel
                    CreditCostManager().calculateVideoCost(model, res, 8)
                }

                // navigationBarsPadding keeps the inputs and the Generate button above the system
                // navigation bar inside the sheet.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Title block
                    Text(
                        text = effect.title,
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // The description is drawn at 55% alpha so that it reads as secondary to the
                    // bold title.
                    Text(
                        text = effect.description,
                        color = Color.White.copy(alpha = 0.55f),
                        fontSize = 12.sp
                    )

                    // Reference image picker
                    VidlyImagePickerButton(
                        selectedImagePath = inputImageUri,
                        onClick = { openImagePicker = true }
                    )
                    // The divider separates the image input from the prompt input.
                    HorizontalDivider()

                    // Prompt field
                    PromptInputBar(
                        onGenerate = { prompt ->
                            val imageUri = inputImageUri

                            scope.launch {
                                // The state is set to GENERATING before the flow emits anything,
                                // so the prompt bar shows loading straight after the tap. The
                                // imageUri passed below was copied when the button was pressed, so
                                // a new pick during the run does not change this request.
                                generationState = GenerationState.GENERATING
                                // collect suspends until the repository's flow completes, and
                                // every emitted state, including failures, is written to
                                // generationState.
                                repository.generateViralEffect(
                                    effectTemplate = effect,
                                    imageUri       = imageUri,
                                ).collect { state ->
                                    generationState = state
                                    // Only a SUCCESS state stores the output and saves a history
                                    // record. Other states just update generationState.
                                    if (state is GenerationState.SUCCESS) {
                                        val path = state.fileUrl
                                        // Writing through the shared holder lets
                                        // ViralEffectsContent show the new video.
                                        outputVideoPath.value = path
                                        // The history record keeps the prompt the user typed as
                                        // its enhancedPrompt, together with the result's ref and
                                        // file URL.
                                        historyManager.saveRecord(
                                            GenerationRecord.fromVideoResult(
                                                ref            = state.ref,
                                                enhancedPrompt = prompt,
                                                videoUrl       = path
                                            )
                                        )
                                        // Clearing the selection removes the ModalBottomSheet from
                                        // composition. The collection keeps running in scope,
                                        // because that scope belongs to the screen and not to the
                                        // sheet.
                                        selectedEffect.value = null
                                    }
                                }
                            }
                        },
                        isLoading = isGenerating,
                        creditsRequired = finalCost,
                        onCreditsBuy = {}
                    )
                }
            }
        }

        // Image picker
        MediaPicker (
            "image",
            openImagePicker,
            { path -> inputImageUri = path; openImagePicker = false },
        )
    }
}
