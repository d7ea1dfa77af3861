package com.example.vidly.ui.dashboard.image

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.image.ImageMode
import com.example.vidly.core.generation.image.ImageTool
import com.example.vidly.core.generation.image.StudioErrorMessage
import com.example.vidly.core.history.HistoryManager
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.ui.components.MediaPicker
import com.example.vidly.ui.dashboard.core.MainLayout
import com.example.vidly.ui.dashboard.image.tools.Background
import com.example.vidly.ui.dashboard.image.tools.CardBg
import com.example.vidly.ui.dashboard.image.tools.DarkChipBg
import com.example.vidly.ui.dashboard.image.tools.GeneratedImageContent
import com.example.vidly.ui.dashboard.image.tools.MaskCanvas
import com.example.vidly.ui.dashboard.image.tools.PrimaryOrange
import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioNavEvent
import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel
import java.io.File

/** The image tools; "bg" is also the canvas's default first step. */
private val studioTools = listOf(
    ImageTool("create", "🖼️ ساخت تصویر", "تبدیل متن به تصویر", "محبوب", ImageMode.TEXT_TO_IMAGE, listOf(Color(0xFF06B6D4), Color(0xFF3B82F6)), "image_create"),
    ImageTool("edit", "✏️ تغییر عکس", "ویرایش عکس با توضیح متنی", null, ImageMode.IMAGE_EDIT, listOf(Color(0xFFF59E0B), Color(0xFFEF4444)), "image_edit"),
    ImageTool("magic", "🪄 ویرایش ناحیه‌ای", "جایگزینی بخشی از عکس با ماسک", null, ImageMode.IMAGE_EDIT, listOf(Color(0xFFFACC15), Color(0xFFF59E0B)), "magic_replace", true),
    ImageTool("quality", "🔍 افزایش کیفیت", "افزایش وضوح تا 4K", null, ImageMode.IMAGE_EDIT, listOf(Color(0xFF10B981), Color(0xFF06B6D4)), "image_quality", true),
    ImageTool("style", "🎨 تغییر سبک", "عکس به عکس با سبک دلخواه", null, ImageMode.STYLE_TRANSFER, listOf(Color(0xFFEC4899), Color(0xFF8B5CF6)), "style_transfer"),
    ImageTool("bg", "🌄 تغییر پس‌زمینه", "تغییر یا حذف هوشمند پس‌زمینه تصویر", "Background AI", ImageMode.BACKGROUND_EDIT, listOf(Color(0xFF6366F1), Color(0xFFA855F7)), "background_ai"),
    ImageTool("portrait", "👤 لایه‌های پرتره", "جداسازی لایه‌های عکس پرتره", null, ImageMode.PORTRAIT, listOf(Color(0xFFF472B6), Color(0xFFFB7185)), "portrait_studio"),
    ImageTool("product", "📦 عکس محصول", "عکاسی تبلیغاتی محصول", null, ImageMode.PRODUCT, listOf(Color(0xFF84CC16), Color(0xFF22C55E)), "product_studio"),
    ImageTool("multi", "🔄 زاویه جدید", "ساخت زاویه دوربین تازه از یک عکس", null, ImageMode.MULTI, listOf(Color(0xFF0EA5E9), Color(0xFF6366F1)), "multi_studio", true)
)

private val studioQualities = listOf("1K", "2K", "4K")

/**
 * Image Studio: the tools, and a canvas workflow (main photo, optional mask, ordered tool steps,
 * a main prompt) generated in one request; drafts keep a canvas for later.
 */
@Composable
fun ImageStudioScreen(navController: NavController, viewModel: ImageStudioViewModel) {
    val context = LocalContext.current
    val historyManager = remember { HistoryManager(context) }
    val mediaManager = remember { VidlyMediaManager(context) }
    val mainPrompt = remember { mutableStateOf("") }
    val quality = remember { mutableStateOf("1K") }
    val openPicker = remember { mutableStateOf(false) }
    val draftsVersion = remember { mutableIntStateOf(0) }
    val isGenerating = viewModel.generationState is GenerationState.GENERATING

    // A route the graph doesn't hold yet is a tool still in development, not a crash.
    val open: (String) -> Unit = { route ->
        if (navController.graph.findNode(route) != null) navController.navigate(route)
        else Toast.makeText(context, StudioErrorMessage.IN_DEVELOPMENT.actionTextFa, Toast.LENGTH_SHORT).show()
    }
    LaunchedEffect(Unit) {
        viewModel.loadWalletBalance()
        viewModel.navigationEvent.collect { event ->
            when (event) {
                ImageStudioNavEvent.NavigateToWallet -> open("vidly_pro")
            }
        }
    }

    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MainLayout("استودیو تصویر", true, "image_studio", { navController.popBackStack() }, { navController.navigate(it) }) {
            Column(Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp)) {
                Text("استودیو تصویر Vidly", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("موجودی: ${viewModel.walletBalance} اعتبار", color = Color.LightGray, fontSize = 12.sp)
                Spacer(Modifier.height(14.dp))

                Text("ابزارها", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(studioTools, key = { it.id }) { tool ->
                        ToolCard(tool, inWorkflow = viewModel.isToolInWorkflow(tool.id), onOpen = { open(tool.route) }) {
                            viewModel.addWorkflowStep(tool, quality.value)
                        }
                    }
                }
                Spacer(Modifier.height(18.dp))

                when (val state = viewModel.generationState) {
                    is GenerationState.SUCCESS -> StudioResultCard(File(state.fileUrl), mediaManager, context, viewModel)
                    is GenerationState.ERROR -> Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFF3F1020))) {
                        Column(Modifier.padding(14.dp)) {
                            Text(state.errorInfo.titleFa, color = Color.White, fontSize = 13.sp)
                            TextButton(onClick = {
                                if (state.errorInfo.isInsufficientCredits) viewModel.triggerWalletNavigation() else viewModel.resetState()
                            }) { Text(state.errorInfo.actionTextFa, color = PrimaryOrange) }
                        }
                    }
                    else -> {}
                }
                Spacer(Modifier.height(12.dp))

                Text("کانواس", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                val mainImage = viewModel.referenceImages.find { it.tag == "MAIN" }
                Card(
                    Modifier.fillMaxWidth().height(220.dp).clickable(enabled = mainImage == null) { openPicker.value = true },
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBg)
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        if (mainImage == null) {
                            Text("عکس اصلی (اختیاری) را انتخاب کنید", color = Color.Gray, fontSize = 13.sp)
                        } else {
                            AsyncImage(model = mainImage.uri, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                            if (viewModel.isMaskCanvasVisible) MaskCanvas(viewModel)
                            IconButton(onClick = { viewModel.removeReferenceImage("MAIN") }, modifier = Modifier.align(Alignment.TopEnd)) {
                                Icon(Icons.Default.Close, contentDescription = "حذف عکس", tint = Color.White)
                            }
                        }
                    }
                }
                if (mainImage != null) {
                    Row {
                        TextButton(onClick = { viewModel.isMaskCanvasVisible = !viewModel.isMaskCanvasVisible }) {
                            Text(if (viewModel.isMaskCanvasVisible) "پایان ماسک" else "🖌️ کشیدن ماسک", color = Color.White)
                        }
                        TextButton(onClick = { viewModel.clearMask() }) { Text("پاک کردن ماسک", color = Color.White) }
                    }
                }
                Spacer(Modifier.height(10.dp))

                viewModel.activeWorkflowSteps.forEachIndexed { index, step ->
                    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp), colors = CardDefaults.cardColors(containerColor = DarkChipBg)) {
                        Column(Modifier.padding(10.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("${index + 1}. ${step.tool.title}", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                IconButton(onClick = { viewModel.moveWorkflowStepUp(index) }) { Icon(Icons.Default.KeyboardArrowUp, "بالا", tint = Color.White) }
                                IconButton(onClick = { viewModel.moveWorkflowStepDown(index) }) { Icon(Icons.Default.KeyboardArrowDown, "پایین", tint = Color.White) }
                                IconButton(onClick = { viewModel.removeWorkflowStep(step.id, quality.value) }) { Icon(Icons.Default.Delete, "حذف مرحله", tint = Color.Red) }
                            }
                            OutlinedTextField(value = step.prompt, onValueChange = { viewModel.updateStepPrompt(step.id, it) }, modifier = Modifier.fillMaxWidth(), enabled = !isGenerating)
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = mainPrompt.value,
                    onValueChange = { mainPrompt.value = it },
                    modifier = Modifier.fillMaxWidth().height(100.dp),
                    enabled = !isGenerating,
                    placeholder = { Text("توضیح اصلی کانواس", color = Color.Gray) }
                )
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    studioQualities.forEach { q ->
                        FilterChip(selected = quality.value == q, onClick = {
                            quality.value = q
                            viewModel.recalculateWorkflowCost(q)
                        }, label = { Text(q) })
                    }
                }
                val cost = viewModel.costBreakdown
                Text(
                    "پایه ${cost.baseCost} + ابزارها ${cost.additionalOpsCost} + کیفیت ${cost.qualityCost} = ${cost.totalCost} اعتبار",
                    color = Color.LightGray, fontSize = 12.sp
                )
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = { viewModel.generateCanvasWorkflow(mainPrompt.value, quality.value) },
                    modifier = Modifier.fillMaxWidth().height(58.dp),
                    enabled = !isGenerating && viewModel.activeWorkflowSteps.isNotEmpty(),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
                ) {
                    if (isGenerating) {
                        CircularProgressIndicator(Modifier.size(24.dp), color = Color.Black, strokeWidth = 2.dp)
                        Spacer(Modifier.width(10.dp))
                        Text("در حال ساخت کانواس...", color = Color.Black, fontWeight = FontWeight.Bold)
                    } else {
                        Text("ساخت کانواس (${viewModel.estimatedCost} اعتبار Vidly)", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
                TextButton(onClick = {
                    viewModel.saveDraftProject(mainPrompt.value, quality.value)
                    draftsVersion.intValue++
                    Toast.makeText(context, "پیش‌نویس ذخیره شد", Toast.LENGTH_SHORT).show()
                }) { Text("💾 ذخیره پیش‌نویس", color = Color.White) }

                val drafts = remember(draftsVersion.intValue) { historyManager.getAllDrafts() }
                if (drafts.isNotEmpty()) Text("پیش‌نویس‌ها", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                drafts.forEach { draft ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(draft.title, color = Color.LightGray, fontSize = 13.sp, maxLines = 1, modifier = Modifier.weight(1f))
                        TextButton(onClick = {
                            viewModel.loadDraftProject(draft)
                            mainPrompt.value = draft.mainPrompt
                            quality.value = draft.selectedQuality
                        }) { Text("بازکردن", color = PrimaryOrange) }
                        IconButton(onClick = {
                            viewModel.deleteDraftProject(draft.projectId)
                            draftsVersion.intValue++
                        }) { Icon(Icons.Default.Delete, "حذف پیش‌نویس", tint = Color.Gray) }
                    }
                }
                Spacer(Modifier.height(30.dp))
            }
        }
        MediaPicker("image", openPicker.value) { uri ->
            if (uri != null) viewModel.addReferenceImage("MAIN", "عکس اصلی", uri)
            openPicker.value = false
        }
    }
}

@Composable
private fun ToolCard(tool: ImageTool, inWorkflow: Boolean, onOpen: () -> Unit, onAdd: () -> Unit) {
    Box(
        Modifier.width(150.dp).height(96.dp)
            .background(Brush.linearGradient(tool.gradient), RoundedCornerShape(18.dp))
            .clickable(onClick = onOpen).padding(10.dp)
    ) {
        Column {
            Text(tool.title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(tool.subtitle, color = Color.White.copy(alpha = 0.85f), fontSize = 10.sp, maxLines = 2)
            tool.badge?.let { Text(it, color = Color.White, fontSize = 9.sp) }
        }
        if (!inWorkflow) {
            IconButton(onClick = onAdd, modifier = Modifier.align(Alignment.BottomEnd).size(28.dp)) {
                Icon(Icons.Default.Add, contentDescription = "افزودن به کانواس", tint = Color.White)
            }
        }
    }
}

@Composable
private fun StudioResultCard(file: File, mediaManager: VidlyMediaManager, context: android.content.Context, viewModel: ImageStudioViewModel) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
        Column(Modifier.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("✨ کانواس با موفقیت ساخته شد", color = Color.Green, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Card(Modifier.fillMaxWidth().height(240.dp), shape = RoundedCornerShape(18.dp)) { GeneratedImageContent(file) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                IconButton(onClick = {
                    if (mediaManager.saveToGallery(file, "IMAGE") != null) Toast.makeText(context, "در گالری ذخیره شد 🖼️", Toast.LENGTH_SHORT).show()
                }) { Icon(Icons.Default.Download, "ذخیره", tint = Color.White) }
                IconButton(onClick = { mediaManager.shareFile(file, "IMAGE") }) { Icon(Icons.Default.Share, "اشتراک‌گذاری", tint = Color.White) }
                IconButton(onClick = {
                    mediaManager.deleteMedia(file)
                    viewModel.resetState()
                }) { Icon(Icons.Default.Delete, "حذف", tint = Color.Red) }
            }
        }
    }
    Spacer(Modifier.height(12.dp))
}
