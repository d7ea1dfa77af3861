/*
 * Dispose result that does nothing when its effect leaves composition.
 */
package com.example.vidly.ui.dashboard.chat

class VideoCallScreenDisposeEffect1 : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
    }
}
