package com.example.vidly.ui.dashboard.image.viewmodel

import com.example.vidly.core.generation.image.ImageSettings
import com.example.vidly.core.generation.image.ImageTool
import java.util.UUID

/** Each step in the editing workflow */
data class WorkflowStepItem(
    val id: String = UUID.randomUUID().toString(),
    val tool: ImageTool,
    var prompt: String = "",
    var settings: ImageSettings = ImageSettings()
)
