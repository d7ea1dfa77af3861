package com.example.vidly.ui.dashboard.workflow

import android.content.Context
import android.widget.Toast
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.workflow.WorkflowExecutor
import com.example.vidly.core.workflow.WorkflowGraph
import com.example.vidly.core.workflow.WorkflowNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the chain as the screen draws it: one step after the other in list order, each as a graph
 * of its own through the executor, its output written back to its node. Stops at the first failed
 * step, says how far it got, then calls onDone.
 */
internal suspend fun runWorkflow(
    nodes: MutableList<WorkflowNode>,
    executor: WorkflowExecutor,
    context: Context,
    onDone: () -> Unit
) {
    val steps = nodes.toList()
    var done = 0
    for (node in steps) {
        val step = node.copy(inputNodeIds = emptyList())
        val result = withContext(Dispatchers.IO) { executor.executeGraph(WorkflowGraph(nodes = listOf(step))) }
            .firstOrNull() ?: break
        val index = nodes.indexOfFirst { it.id == node.id }
        if (index >= 0) nodes[index] = nodes[index].copy(outputFilePath = result.outputFilePath)
        done++
    }
    val message = if (done == steps.size) {
        "زنجیره کامل اجرا شد ($done مرحله)"
    } else {
        "مرحله ${done + 1} ناموفق بود: ${(executor.executionState.value as? GenerationState.FAILED)?.message}"
    }
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    onDone()
}
