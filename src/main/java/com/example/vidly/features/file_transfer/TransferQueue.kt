/*
 * Keeps transfer tasks in first-in, first-out order. Adding a task starts processing only while
 * the processing flag is false.
 */
package com.example.vidly.features.file_transfer

import java.util.ArrayDeque

class TransferQueue {
    private val queue = ArrayDeque<FileTransferTask>()
    private var isProcessing = false

    fun addTask(task: FileTransferTask) {
        queue.add(task)
        if (!isProcessing) processNext()
    }

    private fun processNext() {
        // An empty queue clears the flag, so the next addTask call starts processing again.
        if (queue.isEmpty()) {
            isProcessing = false
            return
        }
        isProcessing = true
        val task = queue.removeFirst()
    }
}
