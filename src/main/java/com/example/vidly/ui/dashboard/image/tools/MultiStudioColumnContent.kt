/*
 * Two overloads of one composable name fill a column. The first shows an already-generated image
 * file with save, share and delete buttons that call VidlyMediaManager. The second draws a sphere
 * guide on a Canvas and places a camera marker from two caller-owned Float states, with sliders
 * that write those same states. Because the Canvas reads the states' values while drawing, each
 * slider move redraws the marker. The delete button also sets the caller's shared GenerationState
 * back to IDLE.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.media.VidlyMediaManager
import java.io.File
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.cos
import kotlin.math.sin

/**
 * Every action reuses the same generatedFile and passes "IMAGE" as the media kind where the
 * manager asks for one; context is used only to show the save toast.
 */
@Composable
fun ColumnScope.MultiStudioColumnContent(
    generatedFile: File,
    manager: VidlyMediaManager,
    context: Context,
    state: MutableState<GenerationState>
) {
    Column(
        Modifier.padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            "\u2728 \u0632\u0627\u0648\u06cc\u0647 \u062c\u062f\u06cc\u062f \u062f\u0648\u0631\u0628\u06cc\u0646 \u062a\u0648\u0644\u06cc\u062f \u0634\u062f",
            color = Color.Green,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(10.dp))

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(260.dp),
            shape = RoundedCornerShape(18.dp)
        ) {
            // The preview fills a card of fixed 260dp height, so the image size never changes the
            // layout of the row below.
            GeneratedImagePreview(generatedFile)
        }

        Spacer(Modifier.height(14.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // The toast is shown right after saveToGallery returns; the code does not check any
            // result first.
            IconButton(onClick = {
                manager.saveToGallery(generatedFile, "IMAGE")
                Toast.makeText(
                    context,
                    "\u062f\u0631 \u06af\u0627\u0644\u0631\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f \ud83d\uddbc\ufe0f",
                    Toast.LENGTH_SHORT
                ).show()
            }) { ComposableSingletonsMultiStudioScreen.downloadIcon() }

            IconButton(onClick = {
                manager.shareFile(generatedFile, "IMAGE")
            }) { ComposableSingletonsMultiStudioScreen.shareIcon() }

            // The file is deleted first, and only then is the shared state reset to IDLE, so the
            // caller sees IDLE only after deleteMedia has returned.
            IconButton(onClick = {
                manager.deleteMedia(generatedFile)
                state.value = GenerationState.IDLE
            }) { ComposableSingletonsMultiStudioScreen.deleteIcon() }
        }
    }
}

/**
 * The 3D sphere guide with the pan and elevation sliders. The sliders write the caller's states
 * directly.
 */
@Composable
internal fun ColumnScope.MultiStudioColumnContent(
    selectedPreset: MutableState<CameraAnglePreset>,
    customAngle: MutableState<Float>,
    customElevation: MutableState<Float>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("تنظیم ریز روی کره 3D", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = CyanGlow.copy(alpha = 0.2f)
            ) {
                // selectedPreset is used only in this call; the Canvas below reads only the two
                // Float states.
                presetSummaryText(selectedPreset, customAngle, customElevation)
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFF0C0521)),
            contentAlignment = Alignment.Center
        ) {
            // Sphere guide with a camera marker placed by pan and elevation, aimed at the subject frame.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val centerX = size.width / 2f
                val centerY = size.height / 2f
                // The radius comes from height alone, so the sphere stays round on wide boxes.
                // With the 180dp box, r ≈ 69.2dp, which leaves a margin of about 21dp above and
                // below.
                val radius = size.height / 2.6f
                // Dash intervals are in pixels, not dp: 10px drawn, then 10px gap.
                drawCircle(
                    color = CyanGlow.copy(alpha = 0.35f),
                    radius = radius,
                    center = Offset(centerX, centerY),
                    style = Stroke(
                        width = 2.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f))
                    )
                )
                // The equator ellipse is as wide as the sphere and one third as tall (2r/3),
                // centred on centerY because topLeft sits r/3 above it.
                drawOval(
                    color = CyanGlow.copy(alpha = 0.25f),
                    topLeft = Offset(centerX - radius, centerY - radius / 3),
                    size = Size(radius * 2, radius * 2 / 3),
                    style = Stroke(width = 1.5.dp.toPx())
                )
                // Pan moves the marker only horizontally, via cosine. At 0° the marker is 0.8r to
                // the right (about 55dp), at ±180° 0.8r to the left, and at ±90° on the centre
                // line. +θ and −θ give the same point.
                val camX = centerX + cos(Math.toRadians(customAngle.value.toDouble())).toFloat() * radius * 0.8f
                // Screen y grows downward, so positive elevation subtracts and lifts the marker.
                // At 60°, sin ≈ 0.866 and the marker rises 0.606r, about 42dp with r ≈ 69.2dp.
                val camY = centerY - radius * sin(Math.toRadians(customElevation.value.toDouble())).toFloat() * 0.7f
                // A 50×60dp outline centred on the sphere centre stands for the subject.
                drawRect(
                    color = PrimaryOrange,
                    topLeft = Offset(centerX - 25.dp.toPx(), centerY - 30.dp.toPx()),
                    size = Size(50.dp.toPx(), 60.dp.toPx()),
                    style = Stroke(width = 2.dp.toPx())
                )
                // The dashed line runs from the marker to the centre, so it always ends inside the
                // subject frame.
                drawLine(
                    color = PrimaryOrange,
                    start = Offset(camX, camY),
                    end = Offset(centerX, centerY),
                    strokeWidth = 2.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f))
                )
                // The marker circles are drawn last so they sit on top of the line and the frame.
                // The white 5dp dot is drawn over the 10dp cyan ring.
                drawCircle(color = CyanGlow, radius = 10.dp.toPx(), center = Offset(camX, camY))
                drawCircle(color = Color.White, radius = 5.dp.toPx(), center = Offset(camX, camY))
            }
            // The label is declared after the Canvas in the Box, so it draws over the sphere at
            // the bottom edge.
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp),
                shape = RoundedCornerShape(10.dp),
                color = Color.Black.copy(alpha = 0.6f)
            ) {
                ComposableSingletonsMultiStudioScreen.cameraToSubjectLabel()
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("زاویه (Pan):", color = Color.LightGray, fontSize = 11.sp)
            // Each drag step writes customAngle at once. The Canvas reads that value, so it
            // redraws during the drag, not just on release.
            Slider(
                value = customAngle.value,
                onValueChange = { customAngle.value = it },
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                valueRange = -180f..180f,
                colors = SliderDefaults.colors(thumbColor = CyanGlow, activeTrackColor = CyanGlow)
            )
            // toInt truncates toward zero, so 45.7 shows "45" and −0.6 shows "0".
            Text("${customAngle.value.toInt()}°", color = CyanGlow, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("ارتفاع (Elevation):", color = Color.LightGray, fontSize = 11.sp)
            Slider(
                value = customElevation.value,
                onValueChange = { customElevation.value = it },
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                valueRange = -60f..60f,
                colors = SliderDefaults.colors(thumbColor = PrimaryOrange, activeTrackColor = PrimaryOrange)
            )
            Text("${customElevation.value.toInt()}°", color = PrimaryOrange, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}
