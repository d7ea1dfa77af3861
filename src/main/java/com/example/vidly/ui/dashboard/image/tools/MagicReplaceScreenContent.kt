/*
 * Magic replace screen. Its mask, brush settings and generation state live in
 * ImageStudioViewModel, which this code reads and changes through properties and calls. The photo
 * uri, prompt text and chosen model are MutableState holders passed in by the caller. MaskCanvas
 * draws the committed strokes and the stroke being dragged over the photo, and the pointer handler
 * fills both. The generate button checks photo, mask and prompt in turn before calling
 * viewModel.generateImage, and the result or error shown at the top comes from
 * viewModel.generationState.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.generation.image.ImageMode
import com.example.vidly.core.media.VidlyMediaManager
import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel
import com.example.vidly.ui.dashboard.image.viewmodel.PathWrapper
import java.io.File

/**
 * The mask strokes over a photo: drags add strokes to the view model (eraser strokes clear), the
 * live stroke is drawn while dragging.
 */
@Composable
internal fun MaskCanvas(viewModel: ImageStudioViewModel) {
    // Only the stroke being dragged lives here, so the view model's list holds committed strokes
    // alone.
    val currentPoints = remember { mutableStateOf<List<Offset>>(emptyList()) }
    // Offscreen compositing keeps BlendMode.Clear inside this layer, so eraser strokes remove mask
    // paint without clearing the photo drawn underneath. Keyed on Unit, the pointer block is not
    // restarted on recomposition.
    Canvas(
        Modifier.fillMaxSize().testTag("mask_canvas")
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .pointerInput(Unit) { magicReplacePointerInput(currentPoints, viewModel) }
    ) {
        // The live stroke takes the current brush size and eraser mode and is drawn last, on top.
        // Strokes with fewer than two points are skipped, so a single tap draws nothing.
        val live = PathWrapper(currentPoints.value, viewModel.currentBrushSize, viewModel.isEraserMode)
        (viewModel.maskPaths + live).filter { it.points.size > 1 }.forEach { stroke ->
            val path = Path().apply {
                // The path starts at the first point and joins each later point with a straight
                // segment.
                moveTo(stroke.points.first().x, stroke.points.first().y)
                stroke.points.drop(1).forEach { lineTo(it.x, it.y) }
            }
            // Strokes are drawn in list order, so an eraser stroke clears only the yellow drawn
            // before it. Normal strokes are 55% opaque yellow.
            drawPath(
                path,
                color = if (stroke.isEraser) Color.Transparent else YellowBrushColor.copy(alpha = 0.55f),
                style = Stroke(width = stroke.strokeWidth, cap = StrokeCap.Round),
                blendMode = if (stroke.isEraser) BlendMode.Clear else BlendMode.SrcOver
            )
        }
    }
}

/** Magic replace: pick a photo, paint the area to change, say what goes there, generate. */
@Composable
internal fun MagicReplaceScreenContent(
    viewModel: ImageStudioViewModel,
    isGenerating: Boolean,
    context: Context,
    inputImageUri: MutableState<String?>,
    mediaManager: VidlyMediaManager,
    navController: NavController,
    openImagePicker: MutableState<Boolean>,
    inpaintModels: List<InpaintModelOption>,
    selectedInpaintModel: MutableState<InpaintModelOption>,
    quickActionPrompts: List<String>,
    promptText: MutableState<String>
) {
    // A single colours object is shared by every card on this screen.
    val cardColors = CardDefaults.cardColors(containerColor = CardBg)

    Column(
        Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp)
    ) {
        Text("ویرایش ناحیه‌ای", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("عکس را آپلود کنید، روی شیء بکشید و بنویسید چه چیزی جایش بیاید", color = Color.LightGray, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = cardColors) {
            // MagicReplaceStepsContent returns a lambda that runs here with the card's ColumnScope
            // as receiver.
            with(MagicReplaceStepsContent(viewModel, isGenerating, inputImageUri)) { invoke() }
        }
        Spacer(Modifier.height(16.dp))

        // This screen reads the view model's ERROR variant with errorInfo. SUCCESS treats fileUrl
        // as a local file path.
        when (val state = viewModel.generationState) {
            is GenerationState.SUCCESS -> {
                Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), colors = cardColors) {
                    MagicReplaceCardContent(File(state.fileUrl), mediaManager, context, navController, viewModel)
                }
                Spacer(Modifier.height(16.dp))
            }
            is GenerationState.ERROR -> {
                Text(state.errorInfo.titleFa, color = Color(0xFFF87171), fontSize = 13.sp)
                Spacer(Modifier.height(12.dp))
            }
            else -> {}
        }

        // The photo with the mask painted over it; an empty card opens the picker.
        Card(
            Modifier.fillMaxWidth().height(300.dp).clickable(enabled = inputImageUri.value == null) { openImagePicker.value = true },
            shape = RoundedCornerShape(20.dp),
            colors = cardColors
        ) {
            // The card is clickable only while empty, so once a photo is shown, drags reach the
            // mask canvas instead of reopening the picker.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                val uri = inputImageUri.value
                if (uri == null) {
                    Text("برای انتخاب عکس بزنید", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                } else {
                    AsyncImage(model = uri, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                    // The canvas fills the whole box, so stroke points are in the card's
                    // coordinates rather than the photo's pixels. With Fit, the margins around the
                    // photo can be painted too.
                    MaskCanvas(viewModel)
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Toggling changes only strokes drawn afterwards, because each stroke stores its own
            // eraser flag.
            TextButton(onClick = { viewModel.isEraserMode = !viewModel.isEraserMode }) {
                Text(if (viewModel.isEraserMode) "🧽 پاک‌کن" else "🖌️ قلم", color = Color.White)
            }
            // Undo and clear only change the view model's mask list, and the canvas redraws from
            // it.
            TextButton(onClick = { viewModel.undoMaskPath() }) { Text("↩️ برگشت", color = Color.White) }
            TextButton(onClick = { viewModel.clearMask() }) { Text("🗑 پاک کردن ناحیه", color = Color.White) }
        }
        Spacer(Modifier.height(12.dp))

        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), colors = cardColors) {
            MagicReplaceScreenColumnContent(promptText, isGenerating, quickActionPrompts)
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Model chips are matched by id, so exactly the chip with the selected id is
            // highlighted.
            inpaintModels.forEach { model ->
                FilterChip(
                    selected = selectedInpaintModel.value.id == model.id,
                    onClick = { selectedInpaintModel.value = model },
                    label = { Text("${model.title} · ${model.badge}", fontSize = 11.sp) }
                )
            }
        }
        Text(selectedInpaintModel.value.description, color = Color.Gray, fontSize = 11.sp)
        Spacer(Modifier.height(20.dp))

        Button(
            onClick = {
                val problem = when {
                    inputImageUri.value == null -> "لطفاً ابتدا عکس ورودی را آپلود کنید"
                    viewModel.maskPaths.isEmpty() -> "ابتدا ناحیه موردنظر را روی عکس مشخص کنید"
                    promptText.value.isBlank() -> "لطفاً بنویسید چه چیزی جایگزین شود"
                    else -> null
                }
                if (problem != null) {
                    Toast.makeText(context, problem, Toast.LENGTH_SHORT).show()
                } else {
                    // "vidly-1-pro" is requested at "2K" and any other model at "1K", and the
                    // model id is sent as modelType.
                    viewModel.generateImage(
                        prompt = promptText.value,
                        mode = ImageMode.IMAGE_EDIT,
                        quality = if (selectedInpaintModel.value.id == "vidly-1-pro") "2K" else "1K",
                        modelType = selectedInpaintModel.value.id
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(58.dp),
            enabled = !isGenerating,
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryOrange)
        ) {
            // The button's label shows the generating state and the selected inpaint model.
            MagicReplaceScreenRowContent(isGenerating, selectedInpaintModel)
        }
        Spacer(Modifier.height(30.dp))
    }
}
