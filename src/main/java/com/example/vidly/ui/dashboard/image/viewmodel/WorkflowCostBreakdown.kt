package com.example.vidly.ui.dashboard.image.viewmodel

/** Cost breakdown of a workflow */
data class WorkflowCostBreakdown(
    val baseCost: Int = 4,
    val additionalOpsCost: Int = 0,
    val qualityCost: Int = 0,
    val totalCost: Int = 4
)
