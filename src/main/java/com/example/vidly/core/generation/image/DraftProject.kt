/*
 * Describes an unsaved image project as an immutable snapshot of prompt, quality, references and
 * workflow steps.
 */
package com.example.vidly.core.generation.image

import com.example.vidly.ui.dashboard.image.viewmodel.ReferenceImageItem
import com.example.vidly.ui.dashboard.image.viewmodel.WorkflowStepItem
import java.util.UUID

/**
 * Defaults are evaluated only at construction, so copy() keeps the existing projectId and
 * updatedAt unless new values are passed explicitly.
 */
data class DraftProject(
    val projectId: String = UUID.randomUUID().toString(),
    val title: String,
    val mainPrompt: String,
    val selectedQuality: String = "1K",
    val referenceImages: List<ReferenceImageItem> = emptyList(),
    val workflowSteps: List<WorkflowStepItem> = emptyList(),
    val totalEstimatedCredits: Int = 4,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val status: String = "DRAFT"
)
