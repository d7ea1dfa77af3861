/*
 * Renders the settings panel of a video-generation console as one Compose column whose content
 * depends on the tab string held in consoleTab. Each tab edits a different subset of caller-owned
 * MutableState values: the scene text, shot type and key-frame slots, lens focal length and style,
 * camera motion, actor emotion, or aspect ratio. Chip groups act as single-choice selectors. Each
 * one compares a state's current string with every option label and writes that label back on
 * click. The key-frame slots never pick images themselves: they record a slot number and raise a
 * flag that the caller reacts to. Because every value is read from passed-in state, any change
 * made by the caller or by a click recomposes the panel.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Keeps no state of its own: every MutableState in the constructor belongs to the caller, which
 * reads whatever this panel writes. isGenerating is a plain Boolean val, so a new generating flag
 * only takes effect once the caller builds an instance with the new value.
 */
internal class CinemaStudioSettingsColumn(
    private val isGenerating: Boolean,
    private val consoleTab: MutableState<String>,
    private val scenarioText: MutableState<String>,
    private val shotType: MutableState<String>,
    private val firstFrameUri: MutableState<String?>,
    private val activeFramePickerSlot: MutableState<Int?>,
    private val openFramePicker: MutableState<Boolean>,
    private val lastFrameUri: MutableState<String?>,
    private val actorEmotion: MutableState<String>,
    private val lensFocal: MutableState<String>,
    private val lensStyle: MutableState<String>,
    private val cameraMotion: MutableState<String>,
    private val selectedRatio: MutableState<String>
) {
    /**
     * Reads consoleTab.value during composition. A tab change made anywhere therefore recomposes
     * this function and swaps the whole settings group at once.
     */
    @Composable
    fun invoke(cardScope: ColumnScope) {
        // Pads all four sides by 16dp. Alignment.Start follows layout direction, so in a
        // right-to-left layout the children line up against the right edge.
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each console tab shows its own group of settings; unknown tabs show nothing.
            when (consoleTab.value) {
                "داستان" -> {
                    Text(
                        text = "فیلمنامه و داستان صحنه",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // A fully controlled field: it shows scenarioText.value and writes every edit
                    // straight back, so the caller's state is the only copy of the text. The fixed
                    // 100dp height gives room for several lines. Editing is disabled whenever
                    // isGenerating is true.
                    OutlinedTextField(
                        value = scenarioText.value,
                        onValueChange = { newValue -> scenarioText.value = newValue },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp),
                        enabled = isGenerating.not(),
                        placeholder = {
                            Text(
                                text = "داستان صحنه را بنویسید...",
                                color = Color.Gray
                            )
                        },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = DarkChipBg,
                            unfocusedContainerColor = DarkChipBg
                        )
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // This hint tells the user to write only the story here, because lighting,
                    // color, lens and motion are chosen on the other tabs.
                    Text(
                        text = "فقط داستان را بنویسید؛ نور، رنگ، لنز و حرکت از تب‌های دیگر اضافه می‌شوند.",
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        text = "ساختار شات:",
                        color = Color.LightGray,
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Two options. The chosen label string itself is stored in shotType, so
                        // any code that reads shotType has to match these exact strings. If
                        // shotType holds a value outside this list, neither chip shows as
                        // selected.
                        for (s in listOf("تک‌شات", "چندشات (دکوپاژ)")) {
                            // Clicking a chip that is already selected writes the same value
                            // again. Once a choice is made, the group therefore never returns to
                            // an empty selection.
                            FilterChip(
                                selected = shotType.value == s,
                                onClick = { shotType.value = s },
                                label = {
                                    Text(
                                        text = s,
                                        fontSize = 11.sp
                                    )
                                }
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        text = "فریم‌های کلیدی:",
                        color = Color.LightGray,
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // fillMaxWidth together with weight(1f) on both slots splits the row equally.
                    // For example, a 328dp row minus the 10dp gap leaves 318dp, so each slot gets
                    // 159dp.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Slot number 1 marks the first frame. It is written before
                        // openFramePicker is raised, so whatever reacts to the flag can already
                        // tell which uri to fill. Clearing only sets firstFrameUri to null and
                        // leaves the slot number and picker flag untouched.
                        KeyframeSlotItem(
                            title = "فریم اول / مرجع",
                            uri = firstFrameUri.value,
                            modifier = Modifier.weight(1.0f),
                            onClick = {
                                activeFramePickerSlot.value = 1
                                openFramePicker.value = true
                            },
                            onClear = { firstFrameUri.value = null }
                        )
                        // Works like the first slot, but number 2 targets lastFrameUri. Both slots
                        // share activeFramePickerSlot and openFramePicker, so the slot number is
                        // the only thing that tells their requests apart.
                        KeyframeSlotItem(
                            title = "فریم آخر (اختیاری)",
                            uri = lastFrameUri.value,
                            modifier = Modifier.weight(1.0f),
                            onClick = {
                                activeFramePickerSlot.value = 2
                                openFramePicker.value = true
                            },
                            onClear = { lastFrameUri.value = null }
                        )
                    }
                }
                "دوربین" -> {
                    // The camera tab has two independent single-choice groups, focal length and
                    // lens style, each writing its own state.
                    Text(
                        text = "تنظیمات لنز و دیافراگم (Lens & Focal Length)",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = "فاصله کانونی:",
                        color = Color.LightGray,
                        fontSize = 12.sp
                    )
                    // A plain Row neither scrolls nor wraps, so all chips are laid out on one line
                    // at their measured widths.
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // lensFocal stores the label text, for example "50mm", rather than a
                        // number.
                        for (s in listOf("24mm", "35mm", "50mm", "85mm")) {
                            FilterChip(
                                selected = lensFocal.value == s,
                                onClick = { lensFocal.value = s },
                                label = {
                                    Text(
                                        text = s,
                                        fontSize = 11.sp
                                    )
                                }
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "سبک لنز:",
                        color = Color.LightGray,
                        fontSize = 12.sp
                    )
                    // Uses the same compare-and-write pattern as focal length, but writes into
                    // lensStyle. A style outside these three strings leaves every chip unselected.
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        for (s in listOf("Anamorphic", "Clean Digital", "Vintage 70s")) {
                            FilterChip(
                                selected = lensStyle.value == s,
                                onClick = { lensStyle.value = s },
                                label = {
                                    Text(
                                        text = s,
                                        fontSize = 11.sp
                                    )
                                }
                            )
                        }
                    }
                }
                "حرکت" -> {
                    Text(
                        text = "حرکت دوربین (Camera Motion)",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // LazyRow scrolls horizontally and composes only the chips in view, so the six
                    // motion options can run wider than the panel.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Without explicit keys, items identifies each chip by its index. The list
                        // is rebuilt on every composition, but its contents and order never
                        // change, so each index always maps to the same motion label.
                        items(listOf("Dolly In", "Dolly Out", "Pan Left", "Tilt Up", "Orbit 360", "Static")) { s ->
                            FilterChip(
                                selected = cameraMotion.value == s,
                                onClick = { cameraMotion.value = s },
                                label = {
                                    Text(
                                        text = s,
                                        fontSize = 11.sp
                                    )
                                }
                            )
                        }
                    }
                }
                "نگاه" -> {
                    Text(
                        text = "رنگ و احساس بازیگر (Color Grade & Emotion)",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = "احساس بازیگر:",
                        color = Color.LightGray,
                        fontSize = 12.sp
                    )
                    // Unlike the camera rows, this row scrolls. That lets the five emotion labels,
                    // including the automatic option, extend past the panel width.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The selected label is written verbatim into actorEmotion, with the
                        // automatic option stored as its full label text.
                        items(listOf("خودکار (Auto)", "دراماتیک", "هیجانی", "غمگین", "رمانتیک")) { s ->
                            FilterChip(
                                selected = actorEmotion.value == s,
                                onClick = { actorEmotion.value = s },
                                label = {
                                    Text(
                                        text = s,
                                        fontSize = 11.sp
                                    )
                                }
                            )
                        }
                    }
                }
                "خروجی" -> {
                    Text(
                        text = "نسبت تصویر و رزولوشن",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // Aspect ratios use a non-scrolling Row with 8dp gaps, so all four chips sit
                    // on one line.
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The last option carries extra text after the ratio, so selectedRatio is
                        // not always a bare width:height pair. "21:9 Cinema" is stored exactly as
                        // shown.
                        for (s in listOf("16:9", "9:16", "1:1", "21:9 Cinema")) {
                            FilterChip(
                                selected = selectedRatio.value == s,
                                onClick = { selectedRatio.value = s },
                                label = {
                                    Text(
                                        text = s,
                                        fontSize = 11.sp
                                    )
                                }
                            )
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
