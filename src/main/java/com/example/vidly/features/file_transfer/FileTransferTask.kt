/*
 * Holds one transfer's details, and status is a free-form string that defaults to PENDING.
 */
package com.example.vidly.features.file_transfer

data class FileTransferTask(
    val fileName: String,
    val fileSize: Long,
    val status: String = "PENDING"
)
