/*
 * Lists three chat message kinds: plain text, file reference and call log.
 */
package com.example.vidly.features.chat

enum class MessageKind {
    TEXT,
    FILE_REFERENCE,
    CALL_LOG
}
