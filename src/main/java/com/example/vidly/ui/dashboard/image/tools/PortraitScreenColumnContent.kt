/*
 * Renders a settings panel inside the caller's column with a free-text prompt field and two
 * horizontal chip rows, one for layer count and one for output resolution. The caller owns all
 * three MutableState values. Edits are written back through `.value`, and each recomposition reads
 * them again to decide which chip is highlighted. A chip counts as selected by plain string
 * equality, so a selected value missing from its option list highlights no chip. `isGenerating`
 * disables only the text field; the chips stay clickable while a generation runs.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the extra settings card: optional prompt, layer count and output resolution.
 */
@Composable
internal fun ColumnScope.PortraitScreenColumnContent(
    isGenerating: Boolean,
    layerCountOptions: List<String>,
    resolutionOptions: List<String>,
    generalPrompt: MutableState<String>,
    selectedLayerCount: MutableState<String>,
    selectedResolution: MutableState<String>,
) {
    // This nested Column adds 16dp of inner padding and keeps every row start-aligned, whatever
    // alignment the outer ColumnScope uses.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("تنظیمات بیشتر", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))

        Text("توضیح کلی (اختیاری):", color = Color.LightGray, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        // Each keystroke is written straight into `generalPrompt`, so the caller sees the current
        // text with no separate submit step. The height is fixed at 80dp whatever the content
        // length.
        OutlinedTextField(
            value         = generalPrompt.value,
            onValueChange = { generalPrompt.value = it },
            modifier      = Modifier.fillMaxWidth().height(80.dp),
            enabled       = !isGenerating,
            colors        = OutlinedTextFieldDefaults.colors(
                focusedTextColor        = Color.White,
                unfocusedTextColor      = Color.White,
                focusedContainerColor   = DarkChipBg,
                unfocusedContainerColor = DarkChipBg
            ),
            placeholder   = { Text("مثلاً: تکفیل با رنگ‌های گرم...", color = Color.Gray, fontSize = 12.sp) }
        )

        Spacer(Modifier.height(16.dp))

        Text("تعداد لایه‌ها:", color = Color.LightGray, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip is made per option string. `selected` is recomputed on every recomposition
            // by comparing the option with `selectedLayerCount.value`, so duplicate option strings
            // would both light up.
            items(layerCountOptions) { count ->
                val selected = count == selectedLayerCount.value
                // `clip` comes before `background` so the fill follows the rounded corners.
                // `clickable` comes before `padding`, so the horizontal padding falls inside the
                // tap area. A selected chip is filled and bordered in OrangeAccent; an unselected
                // one uses DarkChipBg with a 0xFF333333 border.
                Box(
                    modifier         = Modifier
                        .height(36.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (selected) OrangeAccent else DarkChipBg)
                        .border(1.dp, if (selected) OrangeAccent else Color(0xFF333333), RoundedCornerShape(8.dp))
                        .clickable(onClick = LayerChipOnClick(count, selectedLayerCount))
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The label turns black on a selected chip so it stays readable against the
                    // accent fill.
                    Text(count, color = if (selected) Color.Black else Color.White, fontSize = 12.sp)
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        // This fixed hint line sits under the layer chips and does not depend on any state.
        Text("راهنمای نرم برای مدل است و تضمینی نیست.", color = Color.Gray, fontSize = 10.sp)

        Spacer(Modifier.height(16.dp))

        Text("رزولوشن خروجی:", color = Color.LightGray, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // These chips follow the layer-chip pattern but are bound to `selectedResolution`, and
            // each shows a second line with the credit cost.
            items(resolutionOptions) { res ->
                val selected = res == selectedResolution.value
                Box(
                    modifier         = Modifier
                        .height(36.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (selected) OrangeAccent else DarkChipBg)
                        .border(1.dp, if (selected) OrangeAccent else Color(0xFF333333), RoundedCornerShape(8.dp))
                        .clickable(onClick = ResolutionChipOnClick(res, selectedResolution))
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(res, color = if (selected) Color.Black else Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        // `getResolutionInfo` runs once per chip on every recomposition. Only its
                        // second component is used here, shown as the credit figure under the
                        // label.
                        val (_, credit) = getResolutionInfo(res)
                        Text("$credit اعتبار", color = if (selected) Color.Black.copy(alpha = 0.7f) else Color.Gray, fontSize = 9.sp)
                    }
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        // This cost note is a static string and is not derived from `getResolutionInfo`, so a
        // change to the per-resolution costs has to be made in both places.
        Text("۷ اعتبار برای هر لایه خروجی (۲K: ۱۴ اعتبار)", color = Color.Yellow, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}
