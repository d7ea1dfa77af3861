/*
 * Builds the audio creation screen, where the user picks a tool mode, a model, a voice and a
 * language, and enters a prompt or records a clip before starting a paid generation request. Every
 * choice lives in remembered Compose state declared at the top of the composable, and the layout
 * below only reads and writes that state. handleGenerate checks the input and the balance, calls
 * the API and pulls an audio URL out of the JSON reply. Only after that does it deduct the model's
 * cost, log a history entry and reload the balance. The wallet balance is read once on first
 * composition and again after each successful generation.
 */
package com.example.vidly.ui.dashboard.music

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.storage.VoiceProfile
import com.example.vidly.core.wallet.WalletManager
import com.example.vidly.ui.components.AudioPicker
import com.example.vidly.ui.components.AudioPlayer
import com.example.vidly.ui.components.GenerateButton
import com.example.vidly.ui.components.PromptInputCard
import com.example.vidly.ui.components.VoiceArchiveSection
import com.example.vidly.ui.components.VoiceRecorder
import com.example.vidly.ui.dashboard.core.MainLayout
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Screen palette: the first colour is the page background, the second fills unselected model
 * cards, and the last two form the selected-card border gradient and the cost-badge accent.
 */
private val MusicBackground = Color(0xFF07000F)
private val MusicCard = Color(0xFF120822)
private val MusicPurple = Color(0xFF7038FF)
private val AccentGold = Color(0xFFF59E0B)

/**
 * The NavController feeds both the credits card and the layout: the back action pops the stack,
 * and other destinations are reached by route.
 */
@Composable
fun CreateMusicScreen(navController: NavController) {

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Both managers are created once and kept across recompositions by remember, so the launched
    // effect and handleGenerate use the same instances.
    val walletManager = remember { WalletManager(context) }
    val historyManager = remember { HistoryManager(context) }

    var prompt by remember { mutableStateOf("") }
    // Starts at 0 until the launched effect below loads the stored balance, so a generate tap
    // before that load finishes is treated as insufficient credit.
    var credits by remember { mutableStateOf(0L) }
    var isLoading by remember { mutableStateOf(false) }
    var isDownloading by remember { mutableStateOf(false) }

    // Tool modes shown as cards. The trailing number is displayed as the card's cost but plays no
    // part in what handleGenerate charges; only the id is sent, as the request's mode.
    val audioToolModes = remember {
        listOf(
            AudioToolMode("tts", "متن به صدا (TTS)", Icons.Default.RecordVoiceOver, "گویندگی متون با لحن طبیعی", 4),
            AudioToolMode("stt", "صدا به متن (STT)", Icons.Default.GraphicEq, "پیاده‌سازی متنی فایل صوتی", 4),
            AudioToolMode("dubbing", "دوبلاژ AI", Icons.Default.Translate, "دوبله صوتی به زبان‌های مختلف", 6),
            AudioToolMode("clone", "کلون صدا", Icons.Default.Fingerprint, "شبیه‌سازی نمونه صدای اختصاصی", 8)
        )
    }

    // Model options. The third value is costCredits, which becomes estimatedCost: it is both the
    // amount checked against the balance and the amount deducted. The id is passed as modelId.
    val musicModels = remember {
        listOf(
            MusicModelOption("lyria-3-clip-preview", "Lyria 3 Clip (پیش‌نمایش)", 7, "تولید سریع کلیپ صوتی اولیه"),
            MusicModelOption("openrouter/google/lyria-3-clip-preview", "Lyria 3 Clip Pro (OpenRouter)", 8, "تولید کلیپ صوتی با کیفیت بالا"),
            MusicModelOption("lyria-3.5", "Lyria 3.5 (استاندارد)", 14, "تولید قطعه موسیقی استاندارد با شفافیت عالی"),
            MusicModelOption("openrouter/google/lyria-3-pro-preview", "Lyria 3.5 Pro (پیشرفته)", 16, "حداکثر کیفیت رندر موسیقی استودیویی")
        )
    }

    // Defaults to the first entry of each list. Because the lists are remembered, the selected
    // objects stay the same instances the cards compare against.
    var selectedToolMode by remember { mutableStateOf(audioToolModes.first()) }
    var selectedModel by remember { mutableStateOf(musicModels.first()) }
    // These defaults must match a chip label character for character, since chip highlighting uses
    // string equality. A mismatch would leave no chip highlighted while the value is still sent.
    var selectedVoice by remember { mutableStateOf("علی (مرد رسمی)") }
    var selectedLanguage by remember { mutableStateOf("فارسی (FA)") }

    var isRecording by remember { mutableStateOf(false) }
    // audioUri holds the recorder's output path. audioUrl holds either the generated result URL or
    // whatever the picker returns, and each one is played by its own AudioPlayer.
    var audioUri by remember { mutableStateOf<String?>(null) }
    var audioUrl by remember { mutableStateOf<String?>(null) }

    var showAudioPicker by remember { mutableStateOf(false) }

    // Recomputed on each recomposition from the selected model only. For example, picking the
    // 14-credit model makes the button show 14 and the charge 14, whatever tool mode is selected.
    val estimatedCost = selectedModel.costCredits

    // With a Unit key this runs once when the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        credits = walletManager.getCredits()
    }

    // Recording follows isRecording, which the prompt card toggles. When the recorder reports a
    // file path, the path is stored as the input clip and the flag is cleared so the record
    // control returns to idle.
    VoiceRecorder(isRecording) { path ->
        audioUri = path
        isRecording = false
    }

    // Called from the generate button, and the order matters. The input check runs synchronously,
    // and the loading flag is raised before launching so the button and prompt field lock at once.
    // Credits are charged only after a usable URL comes back.
    fun handleGenerate() {
        // Either input is enough: a blank prompt with a recorded clip passes, and so does a
        // non-blank prompt with no clip. audioUrl is not considered here.
        if (prompt.isBlank() && audioUri == null) {
            Toast.makeText(context, "لطفاً متن گویندگی یا فایل صوتی ورودی را قرار دهید", Toast.LENGTH_SHORT).show()
            return
        }

        isLoading = true

        scope.launch {

            try {

                // Uses the balance cached in state, not a fresh wallet read. Example: with 10
                // credits and a 14-credit model, the toast shows and no request is sent.
                // return@launch still passes through finally, so isLoading is cleared.
                if (credits < estimatedCost) {
                    Toast.makeText(context, "موجودی کافی نیست", Toast.LENGTH_SHORT).show()
                    return@launch
                }

                // The request below sends the prompt, selected voice, language code (taken from
                // the chip's "(FA)") and tool mode to the selected model.
                val apiKey = "YOUR_API_KEY"

                // For a label such as "فارسی (FA)" the language becomes "fa". A label without
                // parentheses would pass through both substring calls unchanged and be sent whole,
                // lowercased.
                val responseBody = ApiClient.api.generateMusic(
                    apiKey = apiKey,
                    modelId = selectedModel.id,
                    request = AudioRequest(
                        prompt = prompt,
                        voice = selectedVoice,
                        language = selectedLanguage.substringAfter('(').substringBefore(')').lowercase(),
                        mode = selectedToolMode.id
                    )
                )

                // The body is read fully into one string, and all parsing works on that copy.
                val raw = responseBody.string()

                // A body that is not a JSON object makes this constructor throw, which lands in
                // the catch block with nothing deducted.
                val parsed = JSONObject(raw)

                // A top-level "url" wins over a nested one. A body shaped {"data":{"url":...}}
                // takes the second branch. If "data" exists but has no "url", getString throws and
                // the catch shows that exception's message. Any other shape yields null.
                val url = when {
                    parsed.has("url") -> parsed.getString("url")
                    parsed.has("data") -> {
                        parsed.getJSONObject("data")
                            .getString("url")
                    }
                    else -> null
                }

                // Everything in this branch runs only once a URL is in hand, so a failed or
                // malformed call never costs credits.
                if (url != null) {

                    audioUrl = url

                    // The charge goes through the wallet instead of editing the local credits
                    // value; the displayed balance is then reloaded from the wallet below.
                    walletManager.deductCredits(estimatedCost.toLong())

                    // Each successful run is recorded with type "AUDIO" and the prompt text,
                    // whatever tool mode or model was used.
                    historyManager.addToHistory(
                        type = "AUDIO",
                        prompt = prompt,
                        resultUrl = url
                    )

                    credits = walletManager.getCredits()

                    Toast.makeText(context, "عملیات موفقیت آمیز بود", Toast.LENGTH_SHORT).show()

                } else {
                    // Reached when the JSON parses but has neither key; nothing is charged or
                    // recorded.
                    Toast.makeText(context, "API response invalid", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {

                // Any exception from the request, the body read or the parsing ends here. The
                // exception's own message is shown when present, otherwise a fixed fallback.
                Toast.makeText(
                    context,
                    e.message ?: "خطا در اجرای عملیات صوتی",
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                // Runs on success, on failure and on the early insufficient-credit return alike,
                // so the loading state cannot stay stuck on.
                isLoading = false
            }
        }
    }

    // Positional arguments: the title, a flag, this screen's route, a back action that pops the
    // stack, and a navigate callback that takes a route string.
    MainLayout(
        "Vidly Audio AI Studio",
        true,
        "create_music",
        { navController.popBackStack() },
        { navController.navigate(it) }
    ) {

        // The whole column scrolls vertically, so every section below stacks in one scrollable
        // page; the LazyRow inside scrolls horizontally only.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MusicBackground)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // A transparent container lets the credits content draw its own background within the
            // fixed 150dp height.
            Card(
                modifier = Modifier.fillMaxWidth().height(150.dp),
                shape = RoundedCornerShape(26.dp),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent)
            ) {
                CreditsCardContent(navController, credits)
            }

            Spacer(modifier = Modifier.height(20.dp))

            Text("قابلیت صوتی", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Start))
            Spacer(modifier = Modifier.height(10.dp))

            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                // Items are built by index over the remembered list. Tapping a card changes only
                // selectedToolMode, which affects the request's mode but not estimatedCost.
                items(audioToolModes.size) {
                    val mode = audioToolModes[it]
                    val isSelected = selectedToolMode == mode
                    AudioToolCard(
                        icon = mode.icon,
                        title = mode.title,
                        subtitle = mode.description,
                        cost = mode.baseCredit,
                        isSelected = isSelected,
                        modifier = Modifier.width(150.dp),
                        onClick = { selectedToolMode = mode }
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            Text("مدل هوش مصنوعی موسیقی و صوت", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Start))
            Spacer(modifier = Modifier.height(10.dp))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Selection here is compared by id, so two options sharing an id would highlight
                // together.
                musicModels.forEach { option ->
                    val isSelected = selectedModel.id == option.id

                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selectedModel = option },
                        shape = RoundedCornerShape(16.dp),
                        border = CardDefaults.outlinedCardBorder().copy(
                            brush = Brush.linearGradient(
                                colors = if (isSelected) listOf(MusicPurple, AccentGold) else listOf(Color.Gray.copy(0.3f), Color.Gray.copy(0.3f))
                            )
                        ),
                        colors = CardDefaults.cardColors(
                            containerColor = if (isSelected) MusicPurple.copy(alpha = 0.25f) else MusicCard
                        )
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp).fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = option.titleFa, color = if (isSelected) Color.White else Color.Gray, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(text = option.description, color = Color.Gray, fontSize = 11.sp)
                            }
                            // The badge shows the exact number that will be charged when this
                            // model is selected.
                            Surface(
                                shape = RoundedCornerShape(8.dp),
                                color = if (isSelected) AccentGold.copy(alpha = 0.2f) else Color.DarkGray.copy(alpha = 0.3f)
                            ) {
                                Text(
                                    text = "${option.costCredits} امتیاز",
                                    color = if (isSelected) AccentGold else Color.LightGray,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                                )
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Declared inside the column's content, so this state is remembered at this position
            // in the layout rather than alongside the screen-level state above. handleGenerate
            // does not read it.
            var selectedVoiceProfile by remember { mutableStateOf<VoiceProfile?>(null) }
            var showVoiceArchiveDialog by remember { mutableStateOf(false) }

            // The archive section only reports a chosen profile upward; the highlighted card below
            // appears once a profile is picked.
            VoiceArchiveSection(onProfileSelected = { selectedVoiceProfile = it })

            if (selectedVoiceProfile != null) {
                Spacer(modifier = Modifier.height(10.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1F1238)),
                    border = CardDefaults.outlinedCardBorder().copy(
                        brush = Brush.linearGradient(colors = listOf(AccentGold, MusicPurple))
                    )
                ) {
                    VoiceProfileCardContent(
                        activeVoiceProfile = selectedVoiceProfile,
                        onOpenVoices = { showVoiceArchiveDialog = true }
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Disabled while a request runs. Upload opens the picker, and record flips
            // isRecording, which starts or stops the VoiceRecorder above.
            PromptInputCard(
                prompt = prompt,
                onPromptChange = { prompt = it },
                label = "متن گویندگی یا ایده صوتی",
                placeholder = "متنی که می‌خواهید گویندگی و خوانده شود را وارد کنید...",
                enabled = !isLoading,
                onUploadClick = { showAudioPicker = true },
                onRecordClick = { isRecording = !isRecording },
                isRecording = isRecording
            )

            Spacer(modifier = Modifier.height(20.dp))

            Text("تنظیمات گوینده و زبان", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.Start))
            Spacer(modifier = Modifier.height(10.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Chip selection is decided by exact string equality with selectedVoice. The chips
                // share the row equally; the label's fillMaxWidth box centres it in its chip.
                listOf("علی (مرد رسمی)", "مریم (زن صمیمی)", "رضا (مرد اکشن)").forEach { voice ->
                    FilterChip(
                        selected = selectedVoice == voice,
                        onClick = { selectedVoice = voice },
                        modifier = Modifier.weight(1f),
                        label = {
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                Text(voice, fontSize = 11.sp, textAlign = TextAlign.Center)
                            }
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only the code inside the parentheses reaches the request, lowercased, so a new
                // language needs a label of the form "name (CODE)".
                listOf("فارسی (FA)", "انگلیسی (EN)", "عربی (AR)").forEach { lang ->
                    FilterChip(
                        selected = selectedLanguage == lang,
                        onClick = { selectedLanguage = lang },
                        modifier = Modifier.weight(1f),
                        label = {
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                Text(lang, fontSize = 11.sp, textAlign = TextAlign.Center)
                            }
                        }
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Generated or picked audio plays in the first player, and the recorded clip plays in
            // the second.
            AudioPlayer(audioUrl)
            AudioPlayer(audioUri)

            Spacer(modifier = Modifier.height(25.dp))

            // Receives the cost to display and the loading flag, and calls handleGenerate on tap.
            GenerateButton(
                "تولید خروجی صوتی",
                estimatedCost,
                isLoading,
                { handleGenerate() }
            )

            Spacer(modifier = Modifier.height(40.dp))

        }

        // A picked file is written to audioUrl, the same slot a successful generation later
        // overwrites, and the picker is closed.
        AudioPicker(show = showAudioPicker, onSelect = {
            audioUrl = it
            showAudioPicker = false
        })
    }
}
