/*
 * Four states for a music generation: idle, generating, completed or error.
 */
package com.example.vidly.ui.dashboard.music

enum class MusicGenerationState {
    IDLE,
    GENERATING,
    COMPLETED,
    ERROR
}
