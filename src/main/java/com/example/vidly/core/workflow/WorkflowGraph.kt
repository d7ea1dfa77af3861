package com.example.vidly.core.workflow

import java.util.UUID

/**
 * یک گراف جهت‌دار برای مدیریت گره‌های تولید چند مرحله‌ای
 */
data class WorkflowGraph(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "پروژه چندمرحله\u200cای Vidly",
    val nodes: List<WorkflowNode> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    /**
     * یافتن گره‌های ریشه (گره‌هایی که هیچ ورودی از گره‌های دیگر ندارند)
     */
    fun getRootNodes(): List<WorkflowNode> {
        // Order follows nodes; a node whose inputs name missing ids is not a root.
        return nodes.filter { it.inputNodeIds.isEmpty() }
    }

    /**
     * یافتن فرزندان یک گره خاص
     */
    fun getChildNodes(nodeId: String): List<WorkflowNode> {
        // Each matching node appears once, even if it lists nodeId twice.
        return nodes.filter { it.inputNodeIds.contains(nodeId) }
    }
}
