package com.example.vidly.core.generation

object GenerationConfig {
    /** The wait before each poll of a running task, like the backend's 5 s job poll. */
    const val POLL_INTERVAL_MS = 5000L
}
