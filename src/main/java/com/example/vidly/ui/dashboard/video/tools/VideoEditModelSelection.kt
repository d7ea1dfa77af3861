/*
 * A no-argument callback that, when invoked, writes its bound model option into the shared
 * selection state.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.runtime.MutableState

class VideoEditModelSelection(
    private val model: VidlyOmniModelOption,
    private val selectedModel: MutableState<VidlyOmniModelOption>
) : () -> Unit {
    override fun invoke() {
        selectedModel.value = model
    }
}
