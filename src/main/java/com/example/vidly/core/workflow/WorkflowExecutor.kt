package com.example.vidly.core.workflow

import android.content.Context
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.provider.AIRepository
import com.example.vidly.core.provider.AIRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * اجراکننده و مدیریت کننده‌ی جریان ارسال گراف به لایه‌های هوش مصنوعی.
 * گره‌های ریشه‌ی گراف را با بهره‌گیری از coroutines به ترتیب اجرا می‌کند.
 */
class WorkflowExecutor(context: Context) {

    private val aiRepository = AIRepository(context)

    private val _executionState = MutableStateFlow<GenerationState>(GenerationState.IDLE)
    val executionState: StateFlow<GenerationState> = _executionState

    /**
     * اجرای متوالی گره‌های ریشه؛ با اولین خطا متوقف می‌شود و نتایج موفق تا آن لحظه را برمی‌گرداند
     */
    suspend fun executeGraph(graph: WorkflowGraph): List<WorkflowNode> {
        // Set before the empty check, so a graph without root nodes stays QUEUED.
        _executionState.value = GenerationState.QUEUED

        val results = mutableListOf<WorkflowNode>()
        val nodesToProcess = graph.getRootNodes()

        if (nodesToProcess.isEmpty()) {
            return results
        }

        // Only root nodes run, in list order; their children are never executed here.
        for (node in nodesToProcess) {
            _executionState.value = GenerationState.PROCESSING
            
            val request = AIRequest(
                node.prompt,
                node.mediaType
            )

            val response = aiRepository.submitRequest(request)
            // Success without a fileUrl counts as failure and stops the loop.
            if (response.success && response.fileUrl != null) {
                results.add(node.copy(outputFilePath = response.fileUrl))
                // Set per node, so COMPLETED is followed by PROCESSING while roots remain.
                _executionState.value = GenerationState.COMPLETED(response.fileUrl)
            } else {
                _executionState.value = GenerationState.FAILED(response.errorMessage ?: "NODE_EXECUTION_FAILED")
                break
            }
        }

        return results
    }
}
