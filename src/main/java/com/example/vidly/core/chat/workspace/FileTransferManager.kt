/*
 * Splits outgoing file bytes into indexed chunks and rebuilds incoming chunks into one byte array,
 * tracking how many have arrived. The sender calls prepareFile and then splitFile. The receiver
 * feeds addReceivedChunk, can read receivedProgress, then calls mergeReceivedChunks. clearTransfer
 * empties both chunk lists and drops the file info.
 */
package com.example.vidly.core.chat.workspace

class FileTransferManager {
    private var currentFileInfo: FileInfo? = null
    private val _chunks = mutableListOf<FileChunk>()
    private val _receivedChunks = mutableListOf<FileChunk>()

    val fileInfo: FileInfo?
        get() = currentFileInfo

    val chunks: List<FileChunk>
        get() = _chunks

    val receivedChunks: List<FileChunk>
        get() = _receivedChunks

    val receivedProgress: Float
        get() {
            if (_receivedChunks.isEmpty()) return 0f
            // The expected count comes from whichever received chunk is first in the list; for
            // example, 3 of 5 chunks gives 0.6.
            val total = _receivedChunks.first().total
            if (total == 0) return 0f
            return _receivedChunks.size.toFloat() / total.toFloat()
        }

    fun prepareFile(name: String, size: Long, type: String) {
        currentFileInfo = FileInfo(name, size, type)
    }

    fun splitFile(bytes: ByteArray, chunkSize: Int = 16000): List<FileChunk> {
        _chunks.clear()
        // Rounds up so a short tail gets its own chunk: 40000 bytes at 16000 gives 3 chunks of
        // 16000, 16000 and 8000 bytes, and empty input gives 0.
        val totalChunks = (bytes.size + chunkSize - 1) / chunkSize
        var offset = 0
        var index = 0

        while (offset < bytes.size) {
            val end = Math.min(offset + chunkSize, bytes.size)
            val chunkData = bytes.copyOfRange(offset, end)
            _chunks.add(FileChunk(index, totalChunks, chunkData))
            index++
            offset = end
        }
        return _chunks
    }

    fun addReceivedChunk(chunk: FileChunk) {
        // Avoid duplicates
        _receivedChunks.removeAll { it.index == chunk.index }
        // A resent index replaces the earlier copy, so each index is counted once toward progress.
        _receivedChunks.add(chunk)
    }

    fun mergeReceivedChunks(): ByteArray {
        // Sorting puts the bytes back in order whatever order they arrived in, and the result is
        // sized to the bytes actually received.
        val sortedChunks = _receivedChunks.sortedBy { it.index }
        val totalSize = sortedChunks.sumOf { it.data.size }
        val result = ByteArray(totalSize)
        var offset = 0
        for (chunk in sortedChunks) {
            chunk.data.copyInto(result, offset)
            offset += chunk.data.size
        }
        return result
    }

    fun clearTransfer() {
        _chunks.clear()
        _receivedChunks.clear()
        currentFileInfo = null
    }
}
