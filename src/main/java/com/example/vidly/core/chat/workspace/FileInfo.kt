/*
 * Describes a file being transferred: its name, byte size and type.
 */
package com.example.vidly.core.chat.workspace

data class FileInfo(
        val name: String,
        val size: Long,
        val type: String
)
