/*
 * Records one freehand stroke per drag gesture and commits it to the view model as a mask path.
 * Points build up in the caller-owned state while the drag runs, and the caller can observe them
 * there. On drag end they are wrapped with the current brush settings, and the state is cleared.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import com.example.vidly.ui.dashboard.image.viewmodel.ImageStudioViewModel
import com.example.vidly.ui.dashboard.image.viewmodel.PathWrapper

/**
 * This suspends for as long as the pointer input coroutine is active, because detectDragGestures
 * keeps waiting for new gestures until it is cancelled.
 */
suspend fun PointerInputScope.magicReplacePointerInput(
    currentPoints: MutableState<List<Offset>>,
    viewModel: ImageStudioViewModel
) {
    // No onDragCancel is passed, so a cancelled drag leaves its points in currentPoints until the
    // next onDragStart replaces them.
    detectDragGestures(
        onDragStart = { offset ->
            currentPoints.value = listOf(offset) // ✅ start the new stroke
        },
        onDragEnd = {
            if (currentPoints.value.isNotEmpty()) {
                // Brush size and eraser mode are read at drag end, so a change made mid-stroke
                // applies to the whole stroke.
                viewModel.addMaskPath(
                    PathWrapper(
                        currentPoints.value,      // ✅ ONLY current stroke
                        viewModel.currentBrushSize,
                        viewModel.isEraserMode
                    )
                )
                currentPoints.value = emptyList()       // ✅ reset stroke
            }
        },
        onDrag = { change, _ ->
            currentPoints.value += change.position   // ✅ append live movement
        }
    )
}
