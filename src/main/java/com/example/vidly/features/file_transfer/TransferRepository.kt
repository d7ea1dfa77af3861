/*
 * Keeps an in-memory list of transfer tasks and appends one with status STARTING for each recorded
 * transfer.
 */
package com.example.vidly.features.file_transfer

class TransferRepository {
    private val transferHistory = mutableListOf<FileTransferTask>()

    fun recordNewTransfer(fileName: String, fileSize: Long) {
        // File names are not checked for duplicates, so each call appends a new entry.
        val task = FileTransferTask(fileName, fileSize, status = "STARTING")
        transferHistory.add(task)
    }
    
    fun updateStatus(fileName: String, status: String) {
    }

    fun getHistory(): List<FileTransferTask> = transferHistory
}
