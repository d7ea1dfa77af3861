/*
 * Draws one lazy-list row by casting item i to a workflow node and showing it in a rounded,
 * gradient-bordered card whose content also receives i and the shared node list.
 */
package com.example.vidly.ui.dashboard.workflow

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.vidly.core.workflow.WorkflowNode

@Composable
fun LazyItemScope.WorkflowBuilderScreenItemContent(
    i: Int,
    items: List<Any?>,
    nodes: SnapshotStateList<WorkflowNode>
) {
    // Throws if the item at i is not a WorkflowNode or if i is out of range.
    val node = items[i] as WorkflowNode

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = VidlyCardBg),
        border = CardDefaults.outlinedCardBorder().copy(
            brush = Brush.linearGradient(listOf(PrimaryPurple, Color(0xFFC026D3)))
        )
    ) {
        WorkflowNodeCardContent(node, i, nodes)
    }
}
