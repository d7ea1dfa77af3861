/*
 * Shows the workspace shared with one peer as a free canvas of item cards, backed by
 * WorkspaceViewModel. The screen collects uiState and starts the workspace once per user and
 * recipient pair. It forwards every user action (adding picked files, moving, removing, saving) to
 * the view model and never edits items itself. Each card keeps its own drag offset and reports
 * only the place where the drag ends; a new stored (x, y) resets that offset. A decoded thumbnail
 * can open a full-screen preview that is layered over both the canvas and the add button.
 */
package com.example.vidly.ui.dashboard.workspace

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.vidly.features.workspace.WorkspaceViewModel
import com.example.vidly.features.workspace.data.TransferStatus
import com.example.vidly.features.workspace.data.WorkspaceItem
import java.io.File
import kotlin.math.roundToInt

/**
 * The workspace shared with one contact: every item lies on a canvas at its (x, y) and can be
 * dragged (MOVE_ITEM), removed by its owner, saved to Downloads once its file is here, and added
 * from the file picker. A tap on an item with a thumbnail shows it large.
 */
@Composable
fun WorkspaceScreen(userId: String, recipientId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // The factory gets this composable's context; viewModel() returns the same instance for the
    // same owner across recompositions, so the factory runs only the first time.
    val viewModel: WorkspaceViewModel = viewModel(factory = WorkspaceViewModel.Factory(context))
    val uiState by viewModel.uiState.collectAsState()
    // Holds the bitmap shown full screen; null hides the overlay.
    var preview by remember { mutableStateOf<ImageBitmap?>(null) }
    // GetMultipleContents returns an empty list when the picker is cancelled, and that case is
    // ignored, so sendFiles is only ever called with files that were actually picked.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) viewModel.sendFiles(uris, context)
    }

    // The effect is keyed on both ids: opening the screen for another user or recipient reruns
    // initWorkspace, while a plain recomposition does not.
    LaunchedEffect(userId, recipientId) { viewModel.initWorkspace(userId, recipientId, context) }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F0F0F))) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    CompositionLocalProvider(LocalContentColor provides Color.White) { workspaceBackIcon() }
                }
                Text("فضای کاری مشترک", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // Cards are placed with offset inside this Box, so each (x, y) is measured from the
            // top-left of the area below the title row.
            Box(modifier = Modifier.fillMaxSize()) {
                if (uiState.items.isEmpty()) {
                    Text("فضای کار خالی است؛ فایلی اضافه کنید", color = Color.Gray, modifier = Modifier.align(Alignment.Center))
                }
                // key(item.id) ties each card's remembered drag position and decoded thumbnail to
                // its item rather than to its place in the list. Without it, removing an earlier
                // item would hand that item's state to the card that follows.
                uiState.items.forEach { item ->
                    key(item.id) {
                        // The lambdas capture item.id, so a move or removal acts on the item this
                        // card was built for. isMine compares the owner with the signed-in user.
                        WorkspaceItemCard(
                            item = item,
                            isMine = item.ownerId == userId,
                            onMove = { x, y -> viewModel.moveItem(item.id, x, y) },
                            onRemove = { viewModel.removeItem(item.id) },
                            onSave = { viewModel.saveItemToPermanentStorage(item) },
                            onOpen = { preview = it }
                        )
                    }
                }
            }
        }

        FloatingActionButton(
            onClick = { picker.launch("*/*") },
            containerColor = Color(0xFF7038FF),
            modifier = Modifier.align(Alignment.BottomEnd).padding(24.dp)
        ) {
            Icon(Icons.Default.Add, contentDescription = "افزودن فایل", tint = Color.White)
        }

        // The overlay is drawn last in the Box so that it covers the canvas and the add button;
        // the close button clears preview to hide it.
        preview?.let { bitmap ->
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.9f)), contentAlignment = Alignment.Center) {
                Image(bitmap, contentDescription = null, modifier = Modifier.fillMaxWidth().padding(24.dp))
                IconButton(onClick = { preview = null }, modifier = Modifier.align(Alignment.TopEnd).padding(16.dp)) {
                    workspaceCloseIcon()
                }
            }
        }
    }
}

/**
 * One draggable tile: a thumbnail or document icon, the save and remove buttons, the file name and
 * the transfer status.
 */
@Composable
private fun WorkspaceItemCard(
    item: WorkspaceItem,
    isMine: Boolean,
    onMove: (Float, Float) -> Unit,
    onRemove: () -> Unit,
    onSave: () -> Unit,
    onOpen: (ImageBitmap) -> Unit
) {
    // Dragging moves the card at once; the new place is sent when the finger lifts. A move made by
    // the peer arrives as a new (x, y) and restarts from there.
    var position by remember(item.x, item.y) { mutableStateOf(Offset(item.x, item.y)) }
    // The thumbnail is decoded once per Base64 string. Malformed Base64 makes decode throw, which
    // runCatching turns into null. Bytes that are not an image make decodeByteArray return null.
    // In either case the tile falls back to the document icon and cannot be tapped.
    val thumbnail = remember(item.thumbnailBase64) {
        item.thumbnailBase64?.let { encoded ->
            runCatching { Base64.decode(encoded, Base64.NO_WRAP).let { BitmapFactory.decodeByteArray(it, 0, it.size) } }
                .getOrNull()?.asImageBitmap()
        }
    }

    // Modifier order matters here: offset comes first, so the drag area, background and click
    // target all move with the card. pointerInput is keyed on item.x and item.y, so the drag
    // handler restarts when the stored place changes.
    Column(
        modifier = Modifier
            .offset { IntOffset(position.x.roundToInt(), position.y.roundToInt()) }
            .pointerInput(item.x, item.y) {
                // Each drag step adds its delta to position: from (40, 80), a drag of (+15, −5)
                // gives (55, 75). The change is consumed so the drag does not also count as a tap.
                // onMove sends only the final place, once per gesture.
                detectDragGestures(onDragEnd = { onMove(position.x, position.y) }) { change, drag ->
                    change.consume()
                    position += drag
                }
            }
            .width(120.dp)
            .background(Color(0xFF1A1028), RoundedCornerShape(12.dp))
            .clickable(enabled = thumbnail != null) { thumbnail?.let(onOpen) }
            .padding(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (thumbnail != null) {
                Image(thumbnail, contentDescription = null, modifier = Modifier.size(48.dp))
            } else {
                Icon(Icons.Default.Description, contentDescription = null, tint = Color(0xFF7038FF), modifier = Modifier.size(48.dp))
            }
            Column {
                // The save button needs both a completed transfer and a local file; a completed
                // item without localUri gets no button.
                if (item.status == TransferStatus.COMPLETED && item.localUri != null) {
                    IconButton(onClick = onSave, modifier = Modifier.size(28.dp)) { workspaceDownloadIcon() }
                }
                // Only the item's owner can remove it; a peer's item shows no remove button here.
                if (isMine) {
                    IconButton(onClick = onRemove, modifier = Modifier.size(28.dp)) { workspaceRemoveIcon() }
                }
            }
        }
        // item.data is read as a path and only its last segment is shown, so a plain name such as
        // notes.txt appears unchanged.
        Text(File(item.data).name, color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        when (item.status) {
            // downloadProgress is treated as a percentage: a value of 50 draws the bar half full.
            TransferStatus.TRANSFERRING -> LinearProgressIndicator(
                progress = { item.downloadProgress / 100f },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                color = Color(0xFF7038FF)
            )
            TransferStatus.PENDING -> Text("در انتظار دریافت", color = Color.LightGray, fontSize = 11.sp)
            // Failed and cancelled transfers share one message, and a completed item adds no
            // status line at all.
            TransferStatus.FAILED, TransferStatus.CANCELLED -> Text("انتقال ناموفق", color = Color(0xFFFF3B30), fontSize = 11.sp)
            TransferStatus.COMPLETED -> Unit
        }
    }
}
