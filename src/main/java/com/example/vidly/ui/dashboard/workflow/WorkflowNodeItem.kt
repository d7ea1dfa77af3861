/*
 * Draws one step of a workflow chain as a card with a gradient border. The card body shows the
 * node's title, a delete button, an editable prompt field and, once the step has run, the name of
 * its output file. Both the card and the list-bound overload hand their work to the callback-based
 * body. The list-bound overload turns a prompt edit into replacing the node at index i with a copy
 * carrying the new prompt. It turns a removal into removeAt(i), but only while more than one node
 * is left.
 */
package com.example.vidly.ui.dashboard.workflow

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.vidly.core.workflow.WorkflowNode

/** One step of the chain as a card: its title, its editable prompt, its output once it has run. */
@Composable
fun WorkflowNodeItem(node: WorkflowNode, onUpdatePrompt: (String) -> Unit, onRemove: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = VidlyCardBg),
        border = CardDefaults.outlinedCardBorder().copy(
            brush = Brush.linearGradient(listOf(PrimaryPurple, Color(0xFFC026D3)))
        )
    ) {
        // The card uses the same body as the list-bound overload, so every step looks the same
        // whichever way its callbacks are supplied.
        WorkflowNodeCardContent(node, onUpdatePrompt, onRemove)
    }
}

/** The card's body for the node at index i of nodes; edits and removal go to that list. */
@Composable
fun WorkflowNodeCardContent(node: WorkflowNode, i: Int, nodes: SnapshotStateList<WorkflowNode>) =
    WorkflowNodeCardContent(node, { nodes[i] = node.copy(prompt = it) }, { if (nodes.size > 1) nodes.removeAt(i) })

/**
 * This body holds no state of its own, so what it shows always comes from the node it is given.
 */
@Composable
fun WorkflowNodeCardContent(node: WorkflowNode, onUpdatePrompt: (String) -> Unit, onRemove: () -> Unit) {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(node.title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // onRemove runs exactly as supplied; the list-bound overload is the one that refuses
            // to remove the last remaining node.
            IconButton(onClick = onRemove) {
                Icon(Icons.Default.Delete, contentDescription = "حذف مرحله", tint = Color.Red.copy(alpha = 0.8f))
            }
        }
        // The field is controlled: it shows node.prompt and sends each edit to onUpdatePrompt, so
        // typing has no visible effect unless the caller writes a new node back.
        OutlinedTextField(
            value = node.prompt,
            onValueChange = onUpdatePrompt,
            modifier = Modifier.fillMaxWidth(),
            textStyle = androidx.compose.ui.text.TextStyle(fontSize = 12.sp),
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White)
        )
        // Only the last path segment is shown: for an output path such as /files/out/clip.mp4,
        // substringAfterLast('/') gives clip.mp4, and a path with no slash is shown whole.
        node.outputFilePath?.let {
            Text("خروجی: ${it.substringAfterLast('/')}", color = AccentGold, fontSize = 11.sp, modifier = Modifier.padding(top = 8.dp))
        }
    }
}
