/*
 * Describes one workflow step: its position, its tool and an optional prompt.
 */
package com.example.vidly.core.api

data class WorkflowStepPayload(val order: Int, val tool: String, val prompt: String? = null)
