/*
 * Holds one indexed slice of file bytes plus the slice count.
 */
package com.example.vidly.core.chat.workspace

data class FileChunk(
        val index: Int,
        val total: Int,
        val data: ByteArray
)
