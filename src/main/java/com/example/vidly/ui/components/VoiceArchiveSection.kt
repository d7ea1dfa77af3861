/*
 * Shows the voice profiles kept by VoiceProfileArchiveManager as a horizontal row of cards, with a
 * counter measured against a limit of 10 and a text panel when the list is empty. Compose state
 * copies the manager's profile list and its selected profile. Each action (select, rename, delete)
 * first calls the manager and then refresh(), which re-reads both values and reports the selection
 * to onProfileSelected. A single audio player and a rename dialog sit below the row, driven by
 * nullable state that is set from the cards.
 */
package com.example.vidly.ui.components

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.storage.VoiceProfile
import com.example.vidly.core.storage.VoiceProfileArchiveManager

private val CardBg = Color(0xFF120822)
private val VidlyPurple = Color(0xFF7038FF)
internal val GoldAccent = Color(0xFFF59E0B)

@Composable
fun VoiceArchiveSection(
    onProfileSelected: (VoiceProfile?) -> Unit = {}
) {
    val context = LocalContext.current
    // Keyed on context, so the manager is built once and rebuilt only when the context changes.
    val manager = remember(context) { VoiceProfileArchiveManager(context) }
    // Read from the manager only on the first composition; after that the list changes only
    // through refresh(), so any manager call that changes profiles must be followed by refresh()
    // or the cards go stale.
    var voiceProfiles by remember { mutableStateOf(manager.getVoiceProfiles()) }
    var selectedProfile by remember { mutableStateOf(manager.getSelectedVoiceProfile()) }
    // Holds the profile being renamed; non-null shows the dialog, and null hides it.
    var showRenameDialog by remember { mutableStateOf<VoiceProfile?>(null) }
    // Edited by the dialog's text field and seeded with the profile's current title just before
    // the dialog opens.
    var newTitleInput by remember { mutableStateOf("") }
    // One player serves the whole section; pressing play on another card replaces the URL, and
    // null hides the player.
    var audioUrl by remember { mutableStateOf<String?>(null) }

    // Re-reads both lists from the manager and passes the current selection out, which may be
    // null. It runs after every select, rename and delete, so the callback fires even when the
    // selection did not change. The callback is not called on the first composition.
    fun refresh() {
        voiceProfiles = manager.getVoiceProfiles()
        selectedProfile = manager.getSelectedVoiceProfile()
        onProfileSelected(selectedProfile)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp)
    ) {
        // Section Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.RecordVoiceOver,
                    contentDescription = null,
                    tint = GoldAccent
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "آرشیو صدای شخصی (حداکثر ۱۰ صدا)",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The count turns red once it reaches 10 or more; for example, 9 profiles shows grey
            // and 10 shows red.
            Text(
                "${voiceProfiles.size} از ۱۰",
                color = if (voiceProfiles.size >= 10) Color.Red else Color.LightGray,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        // With no profiles, an explanatory panel takes the place of the card row.
        if (voiceProfiles.isEmpty()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = CardBg
            ) {
                Text(
                    text = "هنوز صدایی ضبط نکردی. هر زمان خواستی صدایت ضبط شود، «صدای من» سریع مقدار خالی را جایگزین می‌کند. اگر صدا پر باشد، آخری را حذف و جدید ضبط می‌شود.",
                    modifier = Modifier.padding(14.dp),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        } else {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Highlighting compares ids with the selected profile, not object identity, so it
                // follows whatever id the manager reports as selected.
                items(voiceProfiles) { profile ->
                    val isSelected = profile.id == selectedProfile?.id
                    Surface(
                        modifier = Modifier
                            .width(200.dp)
                            .clickable {
                                // The manager is updated first and refresh() follows it, so the
                                // highlight moves only after the manager reports the new
                                // selection.
                                manager.selectVoiceProfile(profile.id)
                                refresh()
                            },
                        shape = RoundedCornerShape(16.dp),
                        color = if (isSelected) VidlyPurple.copy(alpha = 0.2f) else CardBg,
                        border = if (isSelected) BorderStroke(1.5.dp, GoldAccent) else null
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    profile.getDisplayTitle(),
                                    color = if (isSelected) GoldAccent else Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                Icon(
                                    Icons.Default.Edit,
                                    contentDescription = null,
                                    tint = Color.Gray,
                                    modifier = Modifier
                                        .size(12.dp)
                                        .clickable {
                                            // The field is seeded before the dialog is shown, so
                                            // it opens holding the current title and not text left
                                            // over from an earlier rename.
                                            newTitleInput = profile.getDisplayTitle()
                                            showRenameDialog = profile
                                        }
                                )
                                // Takes the leftover width, which pushes the check mark to the
                                // card's right edge.
                                Spacer(modifier = Modifier.weight(1f))
                                if (isSelected) {
                                    Text("✔️", fontSize = 12.sp)
                                }
                            }
                            // The model string is shown raw in one line; long values are cut off
                            // by maxLines.
                            Text(
                                profile.model,
                                color = Color.LightGray,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            // The first 20 characters are shown and "..." is always added after
                            // them. For example, "Hello" appears as "Hello..." and a 50-character
                            // text as its first 20 characters plus "...".
                            Text(
                                "${profile.text.take(20)}...",
                                color = Color.Gray,
                                fontSize = 10.sp,
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // Only sets audioUrl; playback itself happens in the AudioPlayer
                                // below the row. Pressing play on the same card again leaves the
                                // state unchanged.
                                Button(
                                    onClick = { audioUrl = profile.firstAudioUrl },
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                                    shape = RoundedCornerShape(10.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E2E38))
                                ) {
                                    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(14.dp))
                                    Spacer(modifier = Modifier.width(3.dp))
                                    Text("گوش کن", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                }
                                // The steps run in order: delete in the manager, then refresh() so
                                // the card disappears and the selection is re-read, then a short
                                // confirmation toast.
                                Button(
                                    onClick = {
                                        manager.deleteVoiceProfile(profile.id)
                                        refresh()
                                        Toast.makeText(context, "آرشیو صدا حذف شد.", Toast.LENGTH_SHORT).show()
                                    },
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                                    shape = RoundedCornerShape(10.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E2E38))
                                ) {
                                    Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(14.dp))
                                    Spacer(modifier = Modifier.width(3.dp))
                                    Text("حذف", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = Color.Red.copy(alpha = 0.8f))
                                }
                            }
                        }
                    }
                }
            }
        }

        // Placed after the card row rather than inside a card, so it stays visible while the row
        // scrolls.
        audioUrl?.let { url ->
            Spacer(modifier = Modifier.height(8.dp))
            AudioPlayer(url)
        }

        // The dialog captures the profile at the moment the edit icon was pressed. Confirming
        // passes newTitleInput to the manager exactly as typed, closes the dialog, and then
        // refreshes so the card shows the new title. Dismissing or cancelling only closes it, and
        // no manager call is made.
        showRenameDialog?.let { profile ->
            AlertDialog(
                onDismissRequest = { showRenameDialog = null },
                confirmButton = {
                    Button(
                        onClick = {
                            manager.renameVoiceProfile(profile.id, newTitleInput)
                            showRenameDialog = null
                            refresh()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = VidlyPurple)
                    ) { Text("ذخیره") }
                },
                dismissButton = {
                    TextButton(onClick = { showRenameDialog = null }) { Text("انصراف") }
                },
                title = { Text("تغییر نام صدا") },
                text = {
                    OutlinedTextField(
                        value = newTitleInput,
                        onValueChange = { newTitleInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("نام جدید") },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp)
                    )
                },
                containerColor = CardBg
            )
        }
    }
}
