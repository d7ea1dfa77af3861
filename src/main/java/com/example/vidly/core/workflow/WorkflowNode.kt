package com.example.vidly.core.workflow

import com.example.vidly.core.provider.MediaType
import java.util.UUID

/**
 * گره پایه در گراف تولید چند مرحله‌ای. 
 */
data class WorkflowNode(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val type: NodeType,
    val mediaType: MediaType,
    val prompt: String = "",
    val inputNodeIds: List<String> = emptyList(),
    val configParameters: Map<String, Any> = emptyMap(),
    val outputFilePath: String? = null
)
